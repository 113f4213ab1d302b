/*
 * Turns the navigation structure response into a UiStructure that holds only bottom-bar entries,
 * each with the top-level entries nested under it. map drops download entries unless the feature
 * is enabled, then passes each entry to bottomComponentOf. parseLocations decodes every entry's
 * location strings, and collectTopComponents and createTopComponent recurse to build child lists
 * from entries that point at a parent id. Entries that throw while mapping are dropped, the first
 * five survivors are kept, and their labels are translated.
 */
package app.base2

import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.UiLocation
import app.norvator.tv.norvator.model.tvapi.UiStructure
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.CastComponent
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.DownloadComponent
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.model.tvapi.components.InboxComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LiveTvComponent
import app.norvator.tv.norvator.model.tvapi.components.NpvrComponent
import app.norvator.tv.norvator.model.tvapi.components.OtherComponent
import app.norvator.tv.norvator.model.tvapi.components.SearchComponent
import app.norvator.tv.norvator.model.tvapi.components.SettingsComponent
import app.norvator.tv.norvator.model.tvapi.components.TopComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.norvator.tv.norvator.model.tvapi.response.UiNavigationResponse
import app.norvator.tv.norvator.model.tvapi.response.UiStructureResponse
import app.config.FeatureConfig
import app.di3.TranslationService
import app.util2.Mapper2
import javax.inject.Inject

class UiStructureMapper
@Inject constructor(
    private val translator: TranslationService,
    private val flavorConstants: FeatureConfig
) : Mapper2<UiStructureResponse?, UiStructure> {

    private fun bottomComponentOf(componentResponse: UiNavigationResponse, allComponentsResponse: List<UiNavigationResponse>): BottomComponent? {
        // Children are built before the bottom check, so a NullPointerException or
        // JsonParsingException raised while building any child reaches map and drops this entry.
        val children = collectTopComponents(allComponentsResponse, componentResponse)
        val hasBottom = parseLocations(componentResponse.location, allComponentsResponse).any { it.location == ComponentLocation.BOTTOM }
        if (!hasBottom) return null
        return BottomComponent(
            componentResponse.id,
            componentResponse.title,
            componentResponse.label,
            componentResponse.icon,
            componentResponse.createNavigation(),
            children)
    }

    private fun UiNavigationResponse.createNavigation(): UiNavigation {
        val params = paramsResponse
        val source = source
        // Missing params become empty strings for the discovery, library and NPVR fields but stay
        // null for collections, assets and search. SETTINGS and MORE share one component, and any
        // type not listed becomes OtherComponent.
        return when (this.component) {
            ComponentType.DISCOVERY -> DiscoveryComponent(source, params?.name ?: "")
            ComponentType.LIBRARY -> LibraryComponent(source, params?.name ?: "", params?.root ?: "", label)
            ComponentType.SEARCH -> SearchComponent(source, discoveryPageName = params?.discoveryPageName)
            ComponentType.GUIDE -> GuideComponent()
            ComponentType.LIVETV -> LiveTvComponent()
            ComponentType.COLLECTIONS -> CollectionComponent(
                id,
                source,
                params?.name,
                params?.group,
                params?.sort,
                label,
                params?.initialGroup)
            ComponentType.ASSETS -> AssetsComponent(
                source,
                params?.name,
                params?.group,
                params?.sort,
                params?.query,
                label)
            ComponentType.NPVR -> NpvrComponent(
                params?.name ?: "",
                label ?: "",
                source ?: "",
                params?.root)
            ComponentType.SETTINGS, ComponentType.MORE -> SettingsComponent()
            ComponentType.CAST -> CastComponent()
            ComponentType.INBOX -> InboxComponent()
            ComponentType.DOWNLOAD -> DownloadComponent()
            else -> OtherComponent()
        }
    }

    private fun toComponentLocation(componentLocation: String): ComponentLocation {
        // Matching is exact and case-sensitive, so "Bottom" or any unrecognized value maps to
        // MIDDLE.
        return when (componentLocation) {
            "bottom" -> ComponentLocation.BOTTOM
            "top" -> ComponentLocation.TOP
            "top-right" -> ComponentLocation.TOP_RIGHT
            else -> ComponentLocation.MIDDLE
        }
    }

    private fun createTopComponent(componentResponse: UiNavigationResponse,
                                   componentLocation: ComponentLocation,
                                   allComponentsResponse: List<UiNavigationResponse>): TopComponent {
        return TopComponent(
            componentResponse.id,
            componentResponse.title,
            componentResponse.label,
            componentResponse.icon,
            componentResponse.createNavigation(),
            collectTopComponents(allComponentsResponse, componentResponse),
            componentLocation)
    }

    // Entries are either "location" or "componentId:location"
    private fun parseLocations(locations: List<String>?,
                               allComponentsResponse: List<UiNavigationResponse>): List<UiLocation> {
        return locations?.map {
            // Example: "home:top" gives id "home" and TOP. "bottom" alone has no id part, so the
            // id is that of a component whose own id equals "bottom", or null if there is none.
            // "a:top:x" ignores everything after the second part.
            val location = it.split(":")
            if (location.size <= 1) {
                val response = allComponentsResponse.firstOrNull { c -> c.id == location[0] }
                UiLocation(response?.id, toComponentLocation(location[0]))
            } else {
                UiLocation(location[0], toComponentLocation(location[1]))
            }
        } ?: emptyList()
    }

    private fun collectTopComponents(allComponentsResponse: List<UiNavigationResponse>,
                                     componentResponse: UiNavigationResponse): List<TopComponent> {
        val result = mutableListOf<TopComponent>()
        for (c in allComponentsResponse) {
            // Only the first location that names this parent's id and is on top counts, so a
            // component appears under a given parent at most once. Each child is built by
            // createTopComponent, which calls back here for its own children.
            val location = parseLocations(c.location, allComponentsResponse).firstOrNull { it.id == componentResponse.id && it.location.isOnTop() }
            if (location != null) {
                result.add(createTopComponent(c, location.location, allComponentsResponse))
            }
        }
        return result
    }

    override fun map(obj: UiStructureResponse?): UiStructure {
        // A null response yields an empty structure rather than an error.
        if (obj == null) return UiStructure(emptyList())
        // When download-to-go is off, DOWNLOAD entries are removed before location parsing as
        // well, so they can be neither bottom items nor parents or children.
        val components = if (flavorConstants.isDownloadToGoEnabled) {
            obj.listOfUiNavigation
        } else {
            obj.listOfUiNavigation.filter { it.component != ComponentType.DOWNLOAD }
        }

        // Malformed entries are skipped; at most five bottom items are kept
        val listOfUiNavigation = components.mapNotNull {
            try {
                bottomComponentOf(it, components)
            } catch (e: NullPointerException) {
                null
            } catch (e: JsonParsingException) {
                null
            }
        }.take(5)
        for (bottomComponent in listOfUiNavigation) {
            // The label is passed as the translation key with no format arguments, and the title
            // is supplied as the fallback value.
            bottomComponent.translatedLabel = translator.translateOrElse(bottomComponent.label.orEmpty(), emptyArray()) { bottomComponent.title }
        }
        return UiStructure(listOfUiNavigation)
    }
}
