/*
 * Links a rented Vod to its deal name and expiration; vod must be assigned before it is read.
 */
package app.norvator.tv.norvator.model.vod

class Rented {
    var expiration: Long = 0
    lateinit var vod: Vod
    var dealName: String = ""
}
