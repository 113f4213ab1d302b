/*
 * Two owner kinds, VOD and CATCHUP, with no value or behaviour attached.
 */
package app.norvator.tv.norvator.model.owner

enum class OwnerType {
    VOD,
    CATCHUP
}
