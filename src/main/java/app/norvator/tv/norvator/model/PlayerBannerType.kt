package app.norvator.tv.norvator.model

/** Where in the player a banner goes. No caller names a case yet. */
enum class PlayerBannerType
