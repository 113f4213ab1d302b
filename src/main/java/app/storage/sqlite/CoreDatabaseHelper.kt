package app.storage.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import database.SqlMigrations
import trigger.TriggerKey

/**
 * Opens a database used by Core: ZenvotoCore.db
 *
 * @param context The context used to open the database
 */
open class CoreDatabaseHelper(
    context: Context,
    triggerMap: Map<TriggerKey, List<Runnable>>
) : SqliteHelperBase(context, "ZenvotoCore.db", 5, triggerMap) {

    override fun onCreate(db: SQLiteDatabase) {
        // A new database runs every migration from 0, ending with the same schema as an upgraded
        // one. The 5 must match the version passed to the base class.
        onUpgrade(db, 0, 5)
    }

    /**
     * Entry v of the migration list moves the schema from version v to v+1. Upgrading from 2 to 5
     * runs entries 2, 3 and 4, so the list needs at least newVersion entries.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        (oldVersion until (newVersion)).forEach { version ->
            SqlMigrations.migrations[version].forEach(db::execSQL)
        }
    }

    companion object
}
