/*
 * Builds CastDevicePopup instances from one activity, which serves as context, inflater source and
 * lifecycle owner for the device-list observer; getWindowManager supplies that activity's
 * WindowManager.
 */
package app.cast

import android.content.Context
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.di3.TranslationService

class CastDevicePopupFactory(private val activity: AppCompatActivity) {
    fun createPopup(
        castDeviceController: CastViewModel,
        windowManager: WindowManager,
        translator: TranslationService
    )  = CastDevicePopup(
        activity,
        windowManager,
        castDeviceController,
        activity.layoutInflater,
        activity,
        translator
    )

    fun getWindowManager(): WindowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
