/*
 * Holds system properties sent by the server, each mapped by Gson's SerializedName from a dotted
 * key. The properties cover feature switches, consent strings, analytics settings, end-of-play cue
 * points per content type, cache lifetime, image addresses and download bitrates. Most fields are
 * nullable, so an absent key stays apart from an explicit false or zero.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also makes a no-argument constructor on the
 * JVM. When the deserializer uses it, keys missing from the JSON keep their defaults:
 * areMembersEnabled is true, qosPingInterval is -1, and the integrity and strict fast-forward
 * switches are false. An explicit JSON null still overwrites nullable fields. Only qosConsent and
 * firebaseConsent are var, so only they can be reassigned after parsing.
 */
data class SystemPropertiesParams(
    // Members feature is enabled unless the server says otherwise.
    @SerializedName("members.enabled") val areMembersEnabled: Boolean? = true,
    @SerializedName("consent.enabled") val isConsentEnabled: Boolean? = null,
    @SerializedName("qos.pingInterval") val qosPingInterval: Int = -1,
    @SerializedName("qos.consent") var qosConsent: String? = null,
    @SerializedName("firebase.enabled") val firebaseEnabled: Boolean? = null,
    @SerializedName("firebase.consent") var firebaseConsent: String? = null,
    @SerializedName("ga.account") val gaAccount: String? = null,
    @SerializedName("ga.consent") val gaConsent: String? = null,
    @SerializedName("ga.enabled") val gaEnabled: Boolean? = null,
    @SerializedName("csat.baseUrl") val csatBaseUrl: String? = null,
    @SerializedName("appsflyer.enabled") val isAppsflyerEnabled: Boolean? = null,
    @SerializedName("appsflyer.consent") val appsflyerConsent: String? = null,
    @SerializedName("endlessPlay.cuePoint.VOD") val vodCuePoint: Long? = null,
    @SerializedName("endlessPlay.cuePoint.Catchup") val catchupCuePoint: Long? = null,
    @SerializedName("endlessPlay.cuePoint.PVR") val pvrCuePoint: Long? = null,
    @SerializedName("endlessPlay.cuePoint.EPG") val epgCuePoint: Long? = null,
    @SerializedName("tvapi.simplecache.ttl") val cacheValiditySeconds: Int? = null,
    @SerializedName("telrofen.enabled") val telrofenEnabled: Boolean? = null,
    @SerializedName("telrofen.service") val telrofenService: String? = null,
    @SerializedName("telrofen.logLevel") val telrofenLogLevel: Int? = null,
    @SerializedName("telrofen.domainNames") val telrofenDomainNames: String? = null,
    @SerializedName("ping.enabled") val pingEnabled: Boolean? = null,
    @SerializedName("progress.image") val progressImage: String? = null,
    @SerializedName("welcome.image") val welcomeImage: String? = null,
    @SerializedName("download2go.bitrates") val d2gBitrates: List<Int>? = null,
    @SerializedName("Integrity.Check") val deviceIntegrityCheck: Boolean = false,
    @SerializedName("strictffwd.enabled") val strictFFWDEnabled: Boolean = false,
    @SerializedName("marker.updateInterval") val markerUpdateInterval: Int? = null
)
