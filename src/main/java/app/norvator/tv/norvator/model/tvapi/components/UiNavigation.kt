package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentType

/**
 * What a navigation entry opens: one subclass per component type of the UI structure. Each one is
 * Parcelable, because it travels inside a NavigationComponent in fragment arguments.
 */
abstract class UiNavigation(val type: ComponentType) : Parcelable {
    override fun describeContents() = 0
}

/** Reads a UiNavigation written with Parcel.writeParcelable. */
fun readMainComponentFromParcel(source: Parcel): UiNavigation =
    source.readParcelable(UiNavigation::class.java.classLoader)!!

internal inline fun <reified T> parcelableCreator(crossinline read: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = read(source)
        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }

/** A component without parameters: only its type says what it opens. */
abstract class SimpleUiNavigation(type: ComponentType) : UiNavigation(type) {
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass
    override fun hashCode() = javaClass.hashCode()
    override fun toString(): String = javaClass.simpleName
}

class GuideComponent : SimpleUiNavigation(ComponentType.GUIDE) {
    companion object {
        @JvmField
        val CREATOR = parcelableCreator { GuideComponent() }
    }
}

class LiveTvComponent : SimpleUiNavigation(ComponentType.LIVETV) {
    companion object {
        @JvmField
        val CREATOR = parcelableCreator { LiveTvComponent() }
    }
}

/** Used for both SETTINGS and MORE: they open the same screen, which callers ask for as MORE. */
class SettingsComponent : SimpleUiNavigation(ComponentType.MORE) {
    companion object {
        @JvmField
        val CREATOR = parcelableCreator { SettingsComponent() }
    }
}

class CastComponent : SimpleUiNavigation(ComponentType.CAST) {
    companion object {
        @JvmField
        val CREATOR = parcelableCreator { CastComponent() }
    }
}

class InboxComponent : SimpleUiNavigation(ComponentType.INBOX) {
    companion object {
        @JvmField
        val CREATOR = parcelableCreator { InboxComponent() }
    }
}

class DownloadComponent : SimpleUiNavigation(ComponentType.DOWNLOAD) {
    companion object {
        @JvmField
        val CREATOR = parcelableCreator { DownloadComponent() }
    }
}

/** A component type the app does not know. */
class OtherComponent : SimpleUiNavigation(ComponentType.OTHER) {
    companion object {
        @JvmField
        val CREATOR = parcelableCreator { OtherComponent() }
    }
}
