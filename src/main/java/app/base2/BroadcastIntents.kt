package app.base2

import app.norvator.tv.norvator.model.tvapi.components.UiNavigation

/**
 * Stands in for a component type that has no screen of its own in this app: it shows nothing,
 * so an unknown component from the server opens an empty page instead of failing.
 */
class BroadcastIntents : ComponentFragment<UiNavigation>()
