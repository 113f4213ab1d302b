/*
 * Wraps a typed option value with string-resource title and description and a mutable actual flag.
 */
package app.norvator.tv.norvator.ds.models.choose_option

import androidx.annotation.StringRes

class ChooseOption {

    data class OptionModel<M>(
        val type: M,
        @StringRes val title: Int,
        @StringRes val desc: Int,
        var actual : Boolean)
}
