package tv.norvator.download_to_go.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.download.db.DownloadDao

/**
 * The downloads database (tables downloads and subtitles). Room finds its implementation,
 * DownloadsDatabase_Impl, by name.
 */
abstract class DownloadsDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao

    companion object {
        const val NAME = "downloads.db"

        fun create(context: Context): DownloadsDatabase =
            Room.databaseBuilder(context, DownloadsDatabase::class.java, NAME).build()
    }
}
