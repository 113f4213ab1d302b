/*
 * Holds the localized captions for the details screen's action buttons and picks between a normal
 * caption and its "added" caption for the bookmark and reminder toggles. The secondary constructor
 * fills all nine labels through the translation service and puts an empty string in place of any
 * key that yields null, so no label is ever null. Two instances are equal, and hash alike, exactly
 * when all nine labels match, including the two private ones.
 */
package app.details

import app.di3.TranslationService

class DetailsActionModel(val bookmarkLabel: String,
                         private val bookmarkAddedLabel: String,
                         val recordLabel: String,
                         val recordAddedLabel: String,
                         val reminderLabel: String,
                         private val reminderAddedLabel: String,
                         val trailerLabel: String,
                         val removeLabel: String,
                         val downloadLabel: String) {

    /**
     * Arguments follow the primary constructor's order: the "added" and "set" status keys fill the
     * private bookmark and reminder labels, and the "scheduled" key fills recordAddedLabel.
     */
    constructor(translator: TranslationService) : this(translator.translate("sg.ui.action.bookmark").orEmpty(),
            translator.translate("sg.ui.status.added").orEmpty(),
            translator.translate("sg.ui.action.record").orEmpty(),
            translator.translate("sg.ui.status.scheduled").orEmpty(),
            translator.translate("sg.ui.action.reminder").orEmpty(),
            translator.translate("sg.ui.status.set").orEmpty(),
            translator.translate("sg.ui.action.trailer").orEmpty(),
            translator.translate("sg.ui.action.remove").orEmpty(),
            translator.translate("sg.ui.action.download").orEmpty())

    /**
     * Callers pass the current bookmark state; true gives bookmarkAddedLabel, false gives
     * bookmarkLabel.
     */
    fun getBookmarkText(isAdded: Boolean): String {
        val text: String
        if (isAdded) {
            text = bookmarkAddedLabel
        } else {
            text = bookmarkLabel
        }
        return text
    }

    /**
     * Same switch as getBookmarkText, for reminders; the record labels have no such method and are
     * read directly.
     */
    fun getReminderText(isAdded: Boolean): String {
        val text: String
        if (isAdded) {
            text = reminderAddedLabel
        } else {
            text = reminderLabel
        }
        return text
    }

    /**
     * The type check accepts any instance of this class or a subclass, then compares all nine
     * labels one by one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DetailsActionModel) return false

        if (bookmarkLabel != other.bookmarkLabel) return false
        if (bookmarkAddedLabel != other.bookmarkAddedLabel) return false
        if (recordLabel != other.recordLabel) return false
        if (recordAddedLabel != other.recordAddedLabel) return false
        if (reminderLabel != other.reminderLabel) return false
        if (reminderAddedLabel != other.reminderAddedLabel) return false
        if (trailerLabel != other.trailerLabel) return false
        if (removeLabel != other.removeLabel) return false
        if (downloadLabel != other.downloadLabel) return false

        return true
    }

    /**
     * Folds the nine label hashes with the multiply-by-31 chain, in the same order equals compares
     * them, so equal models get equal hashes.
     */
    override fun hashCode(): Int {
        var result = bookmarkLabel.hashCode()
        result = 31 * result + bookmarkAddedLabel.hashCode()
        result = 31 * result + recordLabel.hashCode()
        result = 31 * result + recordAddedLabel.hashCode()
        result = 31 * result + reminderLabel.hashCode()
        result = 31 * result + reminderAddedLabel.hashCode()
        result = 31 * result + trailerLabel.hashCode()
        result = 31 * result + removeLabel.hashCode()
        result = 31 * result + downloadLabel.hashCode()
        return result
    }

    override fun toString(): String {
        return "DetailsActionModel(bookmarkLabel=$bookmarkLabel, bookmarkAddedLabel=$bookmarkAddedLabel, recordLabel=$recordLabel, recordAddedLabel=$recordAddedLabel, reminderLabel=$reminderLabel, reminderAddedLabel=$reminderAddedLabel, trailerLabel=$trailerLabel, removeLabel=$removeLabel, downloadLabel=$downloadLabel)"
    }
}
