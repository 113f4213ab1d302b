/*
 * Sets up the downloads database for Room. createOpenHelper gives RoomOpenHelper a delegate that
 * creates the downloads and subtitles tables plus Room's master row. On open, the delegate keeps
 * the database and starts change tracking for both tables. clearAllTables empties both tables, and
 * downloadDao builds the DAO once and shares it.
 */
package tv.norvator.download_to_go.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.download.db.DownloadDao;
import app.download.db.DownloadDaoImpl;

/**
 * The implementation Room's annotation processor would write for DownloadsDatabase (the build runs
 * no annotation processing): the schema of the downloads and subtitles tables and the DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadsDatabase_Impl extends DownloadsDatabase {
  private static final int VERSION = 1;

  // Written into room_master_table and passed to RoomOpenHelper as both the identity and the
  // legacy hash, so the stored row matches either check.
  private static final String IDENTITY_HASH = "norvator-downloads-1";

  // Volatile so the unlocked read in downloadDao sees a DAO fully built by another thread.
  private volatile DownloadDao _downloadDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`id` TEXT NOT NULL, `download_id` TEXT, `user_id` TEXT, `asset_id` TEXT, `asset_title` TEXT, `episode_title` TEXT, `state` INTEGER NOT NULL, `licence_url` TEXT, `key_set` BLOB, `series_id` TEXT, `is_series_asset` INTEGER NOT NULL, `bytes_downloaded` INTEGER, `duration` INTEGER NOT NULL, `marker` INTEGER, `season_episode_info` TEXT, `genres` TEXT, `formats` TEXT, `series_season` TEXT, `series_episode` INTEGER, `age` INTEGER NOT NULL, `type` TEXT, `quality` INTEGER NOT NULL, `statsBlob` TEXT, `rating_categories` TEXT, `expiration_timestamp` INTEGER NOT NULL, `playback_expiration_in_sec` INTEGER, `image` BLOB, `seriesImage` BLOB, PRIMARY KEY(`id`))");
        // The composite key allows one row per subtitle url within each download, and the same url
        // again under another download.
        db.execSQL("CREATE TABLE IF NOT EXISTS `subtitles` (`url` TEXT, `download_id` TEXT, `language` TEXT, `subtitle` BLOB, PRIMARY KEY(`url`, `download_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room's master table keeps its single row at id 42; INSERT OR REPLACE overwrites that row
        // instead of adding a second.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `downloads`");
        db.execSQL("DROP TABLE IF EXISTS `subtitles`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The open database is stored first so RoomDatabase can use it, then change tracking is
        // set up on it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Reports the schema valid without reading the tables.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from Room's configuration, which is downloads.db when the database is
    // built through DownloadsDatabase.create.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracked names must match the created tables; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "downloads", "subtitles");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so they commit together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `downloads`");
      _db.execSQL("DELETE FROM `subtitles`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM run after the transaction ends. SQLite refuses VACUUM inside
      // a transaction, so it is skipped while an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to the type converters its implementation reports needing.
    _typeConvertersMap.put(DownloadDao.class, DownloadDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public DownloadDao downloadDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock keeps two threads from each building one.
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized (this) {
        if (_downloadDao == null) {
          _downloadDao = new DownloadDaoImpl(this);
        }
        return _downloadDao;
      }
    }
  }
}
