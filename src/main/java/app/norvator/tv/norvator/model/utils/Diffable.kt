package app.norvator.tv.norvator.model.utils

import android.os.Bundle

/** Data that builds its own change payload against the previous item's data. */
interface Diffable<T> {
    fun diffToBundle(old: Any?): Bundle?
}
