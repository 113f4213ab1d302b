package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.UiStructure
import app.norvator.tv.norvator.model.tvapi.provision.BrandingProperties
import app.norvator.tv.norvator.model.tvapi.provision.ConsentProperties
import app.norvator.tv.norvator.model.tvapi.provision.LegacySystemParams
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.SystemPropertiesParams

import com.google.gson.annotations.SerializedName

/** The provision merged with the device profile, as parsed from the merged JSON. */
data class MergedProvisionResponse(
    val system: SystemResponse?,
    val branding: BrandingProperties?,
    val ui: UiStructureResponse?,
    val consent: ConsentProperties?,
    val session: SessionProperties?
) {
    fun toModel(uiStructure: UiStructure): MergedProvisionModel =
        MergedProvisionModel(DeviceProfile(uiStructure), system, consent, session)
}

/** The merged provision after mapping: the device profile with its UI structure, and the raw blocks. */
data class MergedProvisionModel(
    val deviceProfile: DeviceProfile,
    val system: SystemResponse?,
    val consent: ConsentProperties?,
    val session: SessionProperties?
)

data class SystemResponse(
    val language: LanguageResponse?,
    val parameters: SystemPropertiesParams?,
    val messageQueue: MessageQueueResponse?,
    val legacyParams: LegacySystemParams?
)

/**
 * The languages of the app: the translations URL template, the flags' base URL, the available
 * language codes and the preferred audio languages.
 */
data class LanguageResponse(
    val url: String?,
    val countryFlagsBaseUrl: String?,
    val available: List<String>,
    val preferredAudio: List<String>?
)

/** The message queue: its WebSocket URL (with a [TOKEN] placeholder) and delivery flags. */
data class MessageQueueResponse(
    val webSocket: String?,
    val noRetransmission: Boolean?,
    val noBuffering: Boolean?
)

data class UiStructureResponse(
    @SerializedName("navigation") val listOfUiNavigation: List<UiNavigationResponse>,
    val discoveryPageName: String?,
    val onDemandComponentId: String?,
    val wellKnown: WellKnownResponse?,
    val assetLabels: List<AssetLabelResponse>?,
    val userLabels: List<UserLabelResponse>?,
    val epg: UiEpgResponse?,
    val upsell: UiUpsellResponse?
)

data class UiEpgResponse(
    val futureDays: Int?,
    val pastDays: Int?,
    val simplifyLivePlayer: Boolean?
)

data class UiUpsellResponse(val option: String?)

/** Names of the collections and queries the app uses for fixed purposes. */
data class WellKnownResponse(
    val relatedCollection: String?,
    val episodesCollection: String?,
    val epgCollection: String?,
    val suggestionsQuery: String?,
    val livetvCollection: String?
)

/**
 * One navigation entry. location lists where it shows: "bottom", "top", "top-right", or
 * "componentId:location" for an item under another component.
 */
data class UiNavigationResponse(
    val id: String,
    val title: String,
    val label: String?,
    val icon: String?,
    val component: ComponentType?,
    val source: String?,
    val location: List<String>?,
    @SerializedName("params") val paramsResponse: UiNavigationParamsResponse?
)

data class UiNavigationParamsResponse(
    val name: String?,
    val root: String?,
    val discoveryPageName: String?,
    val group: String?,
    val sort: String?,
    val query: String?,
    val initialGroup: String?
)
