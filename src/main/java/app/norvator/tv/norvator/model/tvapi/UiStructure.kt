/*
 * Holds the ordered navigation components and finds a component's position by type and an optional
 * id.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

data class UiStructure(val ui: List<NavigationComponent>) {

    /**
     * A null or blank id takes the first component of that type; otherwise the id must also match,
     * and -1 means no component matched.
     */
    fun indexOfComponent(componentType: ComponentType, componentId: String?) : Int {
        ui.forEachIndexed { index, component ->
            if (component.mainComponent.type == componentType) {
                if (componentId.isNullOrBlank() || component.id == componentId) {
                    return index
                }
            }
        }
        return -1
    }

    companion object {
        const val HOME_ID = "home"
        const val MOVIES_ID = "movies"
        const val TVGUIDE_ID = "tvguide"
        const val ONDEMAND_ID = "ondemand"
        const val INBOX_ID = "inbox"
        const val MORE_MENU_ID = "more"
    }
}
