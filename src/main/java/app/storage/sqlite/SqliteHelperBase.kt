/*
 * Adapts SQLiteOpenHelper to DatabaseProvider2. Each open call fetches the readable or writable
 * database from the helper and wraps it in a new SqliteDatabaseAccess that carries the trigger map
 * given to the constructor.
 */
package app.storage.sqlite

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import database.DatabaseAccess
import database.SqliteDatabaseAccess
import trigger.TriggerKey

abstract class SqliteHelperBase(
    context: Context,
    databaseName: String,
    databaseVersion: Int,
    private val triggerMap: Map<TriggerKey, List<Runnable>>
) : SQLiteOpenHelper(context, databaseName, null, databaseVersion), DatabaseProvider2 {

    override fun openReadable(): DatabaseAccess {
        return SqliteDatabaseAccess(super.getReadableDatabase(), triggerMap)
    }

    override fun openWritable(): DatabaseAccess {
        return SqliteDatabaseAccess(super.getWritableDatabase(), triggerMap)
    }
}
