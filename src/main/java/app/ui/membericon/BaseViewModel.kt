/*
 * Common ViewModel base for this package; it adds no members.
 */
package app.ui.membericon

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {

}
