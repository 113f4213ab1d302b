/*
 * Activity base whose recreate clears all stored view models before recreating.
 */
package app.ui.membericon

abstract class BaseActivity : injection.TvBaseActivity() {

    override fun recreate() {
        viewModelStore.clear()
        super.recreate()
    }
}
