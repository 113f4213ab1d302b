/*
 * Holds one set of branding values and carries it between Android components as a Parcelable. The
 * ten text values and the flags marked with @SerializedName are filled by Gson from those JSON
 * keys. The BrandingColor objects and the "Def" values have no annotation, so Gson can only match
 * them by field name. The parcel constructor and writeToParcel must handle the fields in exactly
 * the same order: ten strings, four flag bytes, 35 colors, then a tail of "Def" values and the EPG
 * flags. Changing one side without the other shifts every value read after the change.
 */
package app.norvator.tv.norvator.ds.models

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.BrandingColor
import com.google.gson.annotations.SerializedName

/**
 * The empty primary constructor sets every default: empty strings, false flags and a fresh
 * BrandingColor per color field. Gson instances and the parcel constructor both start from these
 * defaults before any value is assigned.
 */
class BrandingSettings() : Parcelable {
    /**
     * This flag is declared first but goes into the parcel near the very end, just before its
     * "Def" partner. Only its position in the stream matters, not where it is declared.
     */
    @SerializedName("DisableReplayEpgTVE")
    var disableReplayEpgTVE: Boolean = false

    /**
     * Each text value is empty unless Gson sets it or a parcel supplies it.
     */
    @SerializedName("Primary")
    var primary = ""

    @SerializedName("Secondary")
    var secondary = ""

    @SerializedName("Default")
    var default = ""

    @SerializedName("Support")
    var support = ""

    @SerializedName("Links")
    var links = ""

    @SerializedName("ItemsTopBar")
    var itemsTopBar = ""

    @SerializedName("Background")
    var background = ""

    @SerializedName("BackgroundTopBar")
    var backgroundTopBar = ""

    @SerializedName("Button")
    var button = ""

    @SerializedName("Logo")
    var logo = ""
    var titleColor = BrandingColor()
    var preTitleColor = BrandingColor()
    var subtitleColor = BrandingColor()
    var descriptionColor = BrandingColor()
    var dividerColor = BrandingColor()
    var rateThisMovieColor = BrandingColor()
    var creditsClickableColor = BrandingColor()
    var creditsNotClickableColor = BrandingColor()
    var creditsLabelColor = BrandingColor()
    var ellipsizeDescColor = BrandingColor()
    var titleContainerBgColor = BrandingColor()
    var actionsContainerBgColor = BrandingColor()
    var descriptionContainerBgColor = BrandingColor()
    var recommendationContainerBgColor = BrandingColor()


    /**
     * These continue the same 35-entry color sequence. The blank lines above do not change the
     * parcel order.
     */
    var recommendationTitleColor = BrandingColor()
    var recommendationContentCardTitleColor = BrandingColor()
    var recommendationContentCardBgColor = BrandingColor()
    var nowNextTitleColor = BrandingColor()
    var seriesHeaderRecyclerBgColor = BrandingColor()
    var seriesHeaderSelectorColor = BrandingColor()

    /**
     * This is a shortcut to the brand value of the selector color. If no color was assigned, it
     * returns whatever a default BrandingColor holds in brand.
     */
    fun seriesHeaderSelectorColorDef() = seriesHeaderSelectorColor.brand

    /**
     * This third group completes the 35 colors, ending with genresDetailsColor as the last color
     * in the stream.
     */
    var buttonPrimaryBackgroundColor = BrandingColor()
    var buttonSecondaryBackgroundColor = BrandingColor()
    var buttonSecondaryShapeColor = BrandingColor()
    var seriesHeaderSelectedTitleColor = BrandingColor()
    var seriesHeaderNOTSelectedTitleColor = BrandingColor()
    var seriesEpisodeBgColor = BrandingColor()
    var seriesEpisodeDividerColor = BrandingColor()
    var seriesEpisodeTitleColor = BrandingColor()
    var seriesEpisodeSubtitleColor = BrandingColor()
    var seriesEpisodeSpreadColor = BrandingColor()
    var seriesEpisodeDescriptionColor = BrandingColor()
    var playerTitleColor = BrandingColor()
    var playerSubtitleColor = BrandingColor()
    var playerGradientColor = BrandingColor()
    var genresDetailsColor = BrandingColor()

    /**
     * These helpers work like seriesHeaderSelectorColorDef: each returns the brand value of its
     * own color field.
     */
    fun seriesHeaderSelectedTitleColorDef() = seriesHeaderSelectedTitleColor.brand
    fun seriesHeaderNOTSelectedTitleColorDef() = seriesHeaderNOTSelectedTitleColor.brand
    fun playerTitleColorDef() = playerTitleColor.brand
    fun playerSubtitleColorDef() = playerSubtitleColor.brand

    /**
     * This is an unannotated logo value. In the parcel it is written between disableReplayTVEDef
     * and brandingReplayOnlyDef.
     */
    var logoDef = ""

    @SerializedName("DisableReplayTVE")
    var disableReplayTVE = false
    /**
     * Each "Def" flag is stored and parcelled separately from the annotated flag beside it, and
     * nothing in this class copies one into the other.
     */
    var disableReplayTVEDef = false

    @SerializedName("ApplyBrandingReplayOnly")
    var applyBrandingReplayOnly = false
    var brandingReplayOnlyDef = false

    @SerializedName("ShowLogo")
    var showLogo = false
    var showLogoDef = false

    @SerializedName("HideOnTVE")
    var hideOnTVE = false
    var hideOnTVEDef = false
    var disableReplayEpgTVEDef: Boolean = false

    /**
     * This constructor calls this() first, so every field starts at its default before the reads
     * overwrite it. The reads must follow writeToParcel's order exactly, because Parcel has no
     * field names and a skipped or extra read would misalign every later value.
     */
    constructor(parcel: Parcel) : this() {
        // A null string read from the parcel becomes an empty string, so these fields come back
        // non-null.
        primary = parcel.readString() ?: ""
        secondary = parcel.readString() ?: ""
        default = parcel.readString() ?: ""
        support = parcel.readString() ?: ""
        links = parcel.readString() ?: ""
        itemsTopBar = parcel.readString() ?: ""
        background = parcel.readString() ?: ""
        backgroundTopBar = parcel.readString() ?: ""
        button = parcel.readString() ?: ""
        logo = parcel.readString() ?: ""
        // Flags were written as bytes 1 or 0, so any nonzero byte reads back as true.
        disableReplayTVE = parcel.readByte() != 0.toByte()
        applyBrandingReplayOnly = parcel.readByte() != 0.toByte()
        showLogo = parcel.readByte() != 0.toByte()
        hideOnTVE = parcel.readByte() != 0.toByte()
        // Each color is read with BrandingColor's class loader. If the read returns null, the
        // ?.let leaves the default instance in place, so the field stays non-null.
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            titleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            preTitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            subtitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            descriptionColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            dividerColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            rateThisMovieColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            creditsClickableColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            creditsNotClickableColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            creditsLabelColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            ellipsizeDescColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            titleContainerBgColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            actionsContainerBgColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            descriptionContainerBgColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            recommendationContainerBgColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            recommendationTitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            recommendationContentCardTitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            recommendationContentCardBgColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            nowNextTitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            seriesHeaderRecyclerBgColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            // The selector color sits at position 20 of the 35 colors. It comes before the button
            // colors, just as it does in writeToParcel.
            seriesHeaderSelectorColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            buttonPrimaryBackgroundColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            buttonSecondaryBackgroundColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            buttonSecondaryShapeColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            seriesHeaderSelectedTitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            seriesHeaderNOTSelectedTitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            seriesEpisodeBgColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            seriesEpisodeDividerColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            seriesEpisodeTitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            seriesEpisodeSubtitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            seriesEpisodeSpreadColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            seriesEpisodeDescriptionColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            playerTitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            playerSubtitleColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            playerGradientColor = it
        }
        parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader)?.let {
            // This is the 35th and last color read, matching genresDetailsColor being the last
            // color written.
            genresDetailsColor = it
        }

        // The tail block follows in the same order it is written: disableReplayTVEDef, logoDef,
        // brandingReplayOnlyDef, showLogoDef, hideOnTVEDef, then the two EPG flags.
        disableReplayTVEDef = parcel.readByte() != 0.toByte()
        logoDef = parcel.readString() ?: ""
        brandingReplayOnlyDef = parcel.readByte() != 0.toByte()
        showLogoDef = parcel.readByte() != 0.toByte()
        hideOnTVEDef = parcel.readByte() != 0.toByte()
        // disableReplayEpgTVE is read second to last, even though it is declared at the top of the
        // class.
        disableReplayEpgTVE = parcel.readByte() != 0.toByte()
        disableReplayEpgTVEDef = parcel.readByte() != 0.toByte()
    }

    /**
     * Returning 0 reports that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This method writes every field in the order the parcel constructor reads them. The flags
     * argument is passed on unchanged to each nested BrandingColor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings are written as they are. The reading side turns a null back into an empty
        // string.
        parcel.writeString(primary)
        parcel.writeString(secondary)
        parcel.writeString(default)
        parcel.writeString(support)
        parcel.writeString(links)
        parcel.writeString(itemsTopBar)
        parcel.writeString(background)
        parcel.writeString(backgroundTopBar)
        parcel.writeString(button)
        parcel.writeString(logo)
        // Booleans are written as one byte each, 1 for true and 0 for false. The constructor
        // decodes them with a nonzero check.
        parcel.writeByte(if (disableReplayTVE) 1 else 0)
        parcel.writeByte(if (applyBrandingReplayOnly) 1 else 0)
        parcel.writeByte(if (showLogo) 1 else 0)
        parcel.writeByte(if (hideOnTVE) 1 else 0)
        // The color fields are never null, so each call writes a full BrandingColor and the read
        // side gets a value for every color.
        parcel.writeParcelable(titleColor, flags)
        parcel.writeParcelable(preTitleColor, flags)
        parcel.writeParcelable(subtitleColor, flags)
        parcel.writeParcelable(descriptionColor, flags)
        parcel.writeParcelable(dividerColor, flags)
        parcel.writeParcelable(rateThisMovieColor, flags)
        parcel.writeParcelable(creditsClickableColor, flags)
        parcel.writeParcelable(creditsNotClickableColor, flags)
        parcel.writeParcelable(creditsLabelColor, flags)
        parcel.writeParcelable(ellipsizeDescColor, flags)
        parcel.writeParcelable(titleContainerBgColor, flags)
        parcel.writeParcelable(actionsContainerBgColor, flags)
        parcel.writeParcelable(descriptionContainerBgColor, flags)
        parcel.writeParcelable(recommendationContainerBgColor, flags)
        parcel.writeParcelable(recommendationTitleColor, flags)
        parcel.writeParcelable(recommendationContentCardTitleColor, flags)
        parcel.writeParcelable(recommendationContentCardBgColor, flags)
        parcel.writeParcelable(nowNextTitleColor, flags)
        parcel.writeParcelable(seriesHeaderRecyclerBgColor, flags)
        parcel.writeParcelable(seriesHeaderSelectorColor, flags)
        parcel.writeParcelable(buttonPrimaryBackgroundColor, flags)
        parcel.writeParcelable(buttonSecondaryBackgroundColor, flags)
        parcel.writeParcelable(buttonSecondaryShapeColor, flags)
        parcel.writeParcelable(seriesHeaderSelectedTitleColor, flags)
        parcel.writeParcelable(seriesHeaderNOTSelectedTitleColor, flags)
        parcel.writeParcelable(seriesEpisodeBgColor, flags)
        parcel.writeParcelable(seriesEpisodeDividerColor, flags)
        parcel.writeParcelable(seriesEpisodeTitleColor, flags)
        parcel.writeParcelable(seriesEpisodeSubtitleColor, flags)
        parcel.writeParcelable(seriesEpisodeSpreadColor, flags)
        parcel.writeParcelable(seriesEpisodeDescriptionColor, flags)
        parcel.writeParcelable(playerTitleColor, flags)
        parcel.writeParcelable(playerSubtitleColor, flags)
        parcel.writeParcelable(playerGradientColor, flags)
        parcel.writeParcelable(genresDetailsColor, flags)
        // The tail starts here. Its order must stay identical to the reads that start with
        // disableReplayTVEDef in the constructor.
        parcel.writeByte(if (disableReplayTVEDef) 1 else 0)
        parcel.writeString(logoDef)
        parcel.writeByte(if (brandingReplayOnlyDef) 1 else 0)
        parcel.writeByte(if (showLogoDef) 1 else 0)
        parcel.writeByte(if (hideOnTVEDef) 1 else 0)
        // The EPG replay flag and its "Def" partner are written last, which is why they are the
        // last two reads in the constructor.
        parcel.writeByte(if (disableReplayEpgTVE) 1 else 0)
        parcel.writeByte(if (disableReplayEpgTVEDef) 1 else 0)
    }

    /**
     * The companion is named CREATOR because Android's Parcel looks up a Parcelable's creator by
     * that name when rebuilding objects.
     */
    companion object CREATOR : Parcelable.Creator<BrandingSettings> {
        /**
         * This hands the parcel to the secondary constructor, which restores the fields in stream
         * order.
         */
        override fun createFromParcel(parcel: Parcel): BrandingSettings {
            return BrandingSettings(parcel)
        }

        /**
         * This returns an array of the requested size with every slot null, to be filled by later
         * createFromParcel calls.
         */
        override fun newArray(size: Int): Array<BrandingSettings?> {
            return arrayOfNulls(size)
        }
    }
}
