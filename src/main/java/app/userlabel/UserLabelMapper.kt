/*
 * Builds a UserLabel from a response, keeping the label text and converting the background color
 * string to a color int with parseToColorInt.
 */
package app.userlabel

import app.norvator.tv.norvator.model.asset.UserLabel
import app.norvator.tv.norvator.model.extensions.parseToColorInt
import app.norvator.tv.norvator.model.tvapi.response.UserLabelResponse

/**
 * Maps input UserLabelResponse to UserLabel
 */
object UserLabelMapper : (UserLabelResponse) -> UserLabel {
    override fun invoke(response: UserLabelResponse) = with(response) {
        UserLabel(label, backgroundColor.parseToColorInt())
    }
}
