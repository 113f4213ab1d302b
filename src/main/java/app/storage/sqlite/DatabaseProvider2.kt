/*
 * Opens database access handles for reading or for writing.
 */
package app.storage.sqlite

import database.DatabaseAccess

interface DatabaseProvider2 {
    fun openReadable(): DatabaseAccess
    fun openWritable(): DatabaseAccess
}
