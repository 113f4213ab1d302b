/*
 * Supplies the media parameter request sent with each download call.
 */
package download

import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest

interface MediaParametersFactory {
    fun createParameters(): MediaParametersRequest
}
