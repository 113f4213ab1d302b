/*
 * Kind of network connection, with NONE for no connection.
 */
package app.norvator.tv.norvator.model.common

enum class ConnectionType {
    WIFI,
    ETHERNET,
    MOBILE,
    NONE
}
