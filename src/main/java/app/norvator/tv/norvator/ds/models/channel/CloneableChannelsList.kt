/*
 * A channel list that deep-copies: copy builds a new list of copied channels, and copyValues
 * refills this same list in place with copies of another's channels.
 */
package app.norvator.tv.norvator.ds.models.channel

import app.norvator.tv.norvator.model.Copyable
import app.norvator.tv.norvator.model.channel.Channel

class CloneableChannelsList(
    var channels: MutableList<Channel> = arrayListOf()
) : Copyable<CloneableChannelsList> {
    override fun copy(): CloneableChannelsList = CloneableChannelsList(channels.mapTo(ArrayList()) { it.copy() })

    override fun copyValues(original: CloneableChannelsList) {
        channels.clear()
        original.channels.mapTo(channels) { it.copy() }
    }
}
