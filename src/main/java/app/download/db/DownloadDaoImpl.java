/*
 * Stores download records and their subtitle rows in a Room database and reads them back as
 * DownloadEntity objects, each pairing one DownloadRecord with a list of DownloadStateRow items.
 * Whole rows are written through two insertion adapters, while the single-column updates and the
 * delete reuse shared precompiled statements: each blocking method acquires one, binds it, runs it
 * inside its own transaction and then releases it. The two inserts and the two reads hand a
 * Callable to CoroutinesRoom and deliver its result through the Continuation argument. Both reads
 * make two passes over the downloads cursor, with a subtitle query between them. The first pass
 * collects row ids, the subtitle query fills a list for each id, and the second pass maps each row
 * and attaches the matching list.
 */
package app.download.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.download.entity.DownloadEntity;
import app.download.entity.DownloadRecord;
import app.download.entity.DownloadStateRow;
import app.download.entity.StringConverters;

final public class DownloadDaoImpl implements DownloadDao {
    /**
     * Database handle shared by every adapter, statement, query and transaction in this class; the
     * constructor binds every adapter and statement to it.
     */
    private final RoomDatabase __db;

    /**
     * Inserts complete downloads rows; its bind method maps the 28 DownloadRecord values onto the
     * 28 placeholders in the same order as the column list in its SQL.
     */
    private final EntityInsertionAdapter<DownloadRecord> __insertionAdapterOfDownloadsEntity;

    /**
     * Inserts into the subtitles table, although its element type is DownloadStateRow;
     * insertDownloadState is its only caller in this class.
     */
    private final EntityInsertionAdapter<DownloadStateRow> __insertionAdapterOfSubtitleEntity;

    /**
     * Shared statement that rewrites expiration_timestamp, key_set and playback_expiration_in_sec
     * for rows selected by download_id; updateKeys uses it.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDrmData;

    /**
     * Shared statement for the marker column; unlike the other update statements it selects rows
     * by the id column, not by download_id.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateStopMarker;

    /**
     * Shared statement that deletes downloads rows by download_id; removeDownload uses it.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveDownload;

    /**
     * Shared statement that rewrites the state column for rows selected by download_id;
     * updateState uses it.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateState;

    /**
     * Shared statement that rewrites bytes_downloaded for rows selected by download_id;
     * updateBytesDownloaded uses it.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateBytesDownloaded;

    /**
     * Converter for the three list-valued columns (genres, formats, rating_categories):
     * listToString runs when binding inserts, and stringToList runs when mapping cursor rows. This
     * class creates the instance itself instead of receiving it.
     */
    private final StringConverters __stringConverters = new StringConverters();

    /**
     * Builds every adapter and shared statement against the given database. No SQL is compiled
     * here, because each of these objects compiles its query only when it is first acquired.
     */
    public DownloadDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadsEntity = new EntityInsertionAdapter<DownloadRecord>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes SQLite abort only this statement on a constraint
                // violation, such as a duplicate key, and the insert call throws. The row that
                // already exists is left as it is. The column order here fixes the placeholder
                // indices that bind uses.
                return "INSERT OR ABORT INTO `downloads` (`id`,`download_id`,`user_id`,`asset_id`,`asset_title`,`episode_title`,`state`,`licence_url`,`key_set`,`series_id`,`is_series_asset`,`bytes_downloaded`,`duration`,`marker`,`season_episode_info`,`genres`,`formats`,`series_season`,`series_episode`,`age`,`type`,`quality`,`statsBlob`,`rating_categories`,`expiration_timestamp`,`playback_expiration_in_sec`,`image`,`seriesImage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds one DownloadRecord into the 28 placeholders. Each nullable reference binds SQL
            // NULL when it is null. state, duration, age, quality and expiration timestamp are
            // bound with no null check.
            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final DownloadRecord value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getDownloadId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getDownloadId());
                }
                if (value.getUserId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUserId());
                }
                if (value.getAssetId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getAssetId());
                }
                if (value.getAssetTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getAssetTitle());
                }
                if (value.getEpisodeTitle() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getEpisodeTitle());
                }
                // state goes in as an integer through bindLong with no null branch, so this column
                // is never NULL for rows written here.
                statement.bindLong(7, value.getState());
                if (value.getLicenceUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getLicenceUrl());
                }
                if (value.getKeySet() == null) {
                    statement.bindNull(9);
                } else {
                    // key_set is stored as a raw BLOB, byte for byte, and getDownload and
                    // getAllDownloads read it back with getBlob.
                    statement.bindBlob(9, value.getKeySet());
                }
                if (value.getSeriesId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getSeriesId());
                }
                // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers turn
                // any non-zero value back into true.
                final int _tmp = value.isSeriesAsset() ? 1 : 0;
                statement.bindLong(11, _tmp);
                if (value.getBytesDownloaded() == null) {
                    statement.bindNull(12);
                } else {
                    // bytes_downloaded is a nullable Long. A null value is stored as NULL rather
                    // than 0, and the readers keep that difference.
                    statement.bindLong(12, value.getBytesDownloaded());
                }
                statement.bindLong(13, value.getDuration());
                if (value.getStopMarker() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, value.getStopMarker());
                }
                if (value.getSeasonEpisodeInfo() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getSeasonEpisodeInfo());
                }
                // The genres list is stored as the single string that listToString returns. If the
                // converter returns null, the column becomes NULL. The same rule applies to
                // formats at index 17 and rating_categories at index 24.
                final String _tmp_1 = __stringConverters.listToString(value.getGenres());
                if (_tmp_1 == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, _tmp_1);
                }
                final String _tmp_2 = __stringConverters.listToString(value.getFormats());
                if (_tmp_2 == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, _tmp_2);
                }
                if (value.getSeriesSeason() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getSeriesSeason());
                }
                if (value.getSeriesEpisode() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, value.getSeriesEpisode());
                }
                statement.bindLong(20, value.getAge());
                if (value.getType() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getType());
                }
                // quality is a primitive column bound directly. Its read-back in the queries also
                // skips the isNull check.
                statement.bindLong(22, value.getQuality());
                if (value.getStatsBlob() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, value.getStatsBlob());
                }
                final String _tmp_3 = __stringConverters.listToString(value.getRatingCategories());
                if (_tmp_3 == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, _tmp_3);
                }
                // expiration_timestamp is bound without a null check. updateKeys later overwrites
                // it together with key_set and playback_expiration_in_sec.
                statement.bindLong(25, value.getExpirationTimestamp());
                if (value.getPlaybackExpirationInSec() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindLong(26, value.getPlaybackExpirationInSec());
                }
                // The image and seriesImage byte arrays are the last two placeholders, 27 and 28,
                // and are stored as BLOBs.
                if (value.getImage() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindBlob(27, value.getImage());
                }
                if (value.getSeriesImage() == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindBlob(28, value.getSeriesImage());
                }
            }
        };
        // Adapter for the subtitles table. Its four placeholders follow the column order url,
        // download_id, language, subtitle.
        this.__insertionAdapterOfSubtitleEntity = new EntityInsertionAdapter<DownloadStateRow>(__db) {
            @Override
            public String createQuery() {
                // The subtitles.download_id column written here is what
                // __fetchRelationshipsubtitlesAsEntityDownloadStateRow compares against the
                // downloads row's id when it attaches subtitle rows to a download.
                return "INSERT OR ABORT INTO `subtitles` (`url`,`download_id`,`language`,`subtitle`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final DownloadStateRow value) {
                if (value.getUrl() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getUrl());
                }
                if (value.getDownloadId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getDownloadId());
                }
                if (value.getLanguage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getLanguage());
                }
                if (value.getSubtitle() == null) {
                    statement.bindNull(4);
                } else {
                    // The subtitle payload is stored as a BLOB, and the relation fetch reads it
                    // back with getBlob.
                    statement.bindBlob(4, value.getSubtitle());
                }
            }
        };
        this.__preparedStmtOfUpdateDrmData = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder order is expiration_timestamp, key_set, playback_expiration_in_sec,
                // download_id. updateKeys must bind in this order, which differs from the order of
                // its own parameters.
                final String _query = "UPDATE downloads SET expiration_timestamp=?, key_set=?, playback_expiration_in_sec=? WHERE download_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateStopMarker = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on id, so updateMarker takes a row id. The other updates take a
                // download_id value.
                final String _query = "UPDATE downloads SET marker=? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfRemoveDownload = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This statement deletes only from downloads. Nothing in it touches rows in the
                // subtitles table.
                final String _query = "DELETE FROM downloads WHERE download_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Binds state first and download_id second; updateState follows that order.
                final String _query = "UPDATE downloads SET state=? WHERE download_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateBytesDownloaded = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Binds bytes_downloaded first and download_id second; updateBytesDownloaded
                // follows that order.
                final String _query = "UPDATE downloads SET bytes_downloaded=? WHERE download_id = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts one DownloadRecord. The work runs through CoroutinesRoom with the transaction flag
     * set, and the continuation receives Unit on success or the exception from the insert.
     */
    @Override
    public Object insertDownload(final DownloadRecord download,
            final Continuation<? super Unit> p1) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If insert throws, for example on an ABORT conflict, setTransactionSuccessful is
                // skipped. endTransaction in the finally block then rolls the transaction back
                // before the exception reaches the continuation.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfDownloadsEntity.insert(download);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, p1);
    }

    /**
     * Returns a DownloadEntity for the first downloads row whose download_id matches, or null when
     * no row matches. Its subtitle list comes from the same relation fetch that getAllDownloads
     * uses.
     */
    @Override
    public Object getDownload(final String downloadId,
            final Continuation<? super DownloadEntity> p1) {
        final String _sql = "SELECT * from downloads WHERE download_id = ?";
        // Takes a pooled query object with one argument slot. The finally block at the end of the
        // callable returns it to the pool after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null downloadId binds NULL. In SQL, download_id = NULL is never true, so a null
        // argument yields no rows and a null result.
        if (downloadId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, downloadId);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The transaction flag is false here, so the downloads query and the subtitle query run as
        // separate reads. getAllDownloads, by contrast, wraps both reads in one transaction.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DownloadEntity>() {
            @Override
            public DownloadEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                try {
                    // Each column index is resolved once by name before any row is read.
                    // getColumnIndexOrThrow throws if the result set lacks that column, so a
                    // renamed column fails here instead of producing wrong data.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
                    final int _cursorIndexOfAssetTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_title");
                    final int _cursorIndexOfEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_title");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfLicenceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "licence_url");
                    final int _cursorIndexOfKeySet = CursorUtil.getColumnIndexOrThrow(_cursor, "key_set");
                    final int _cursorIndexOfSeriesId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_id");
                    final int _cursorIndexOfIsSeriesAsset = CursorUtil.getColumnIndexOrThrow(_cursor, "is_series_asset");
                    final int _cursorIndexOfBytesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes_downloaded");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfStopMarker = CursorUtil.getColumnIndexOrThrow(_cursor, "marker");
                    final int _cursorIndexOfSeasonEpisodeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "season_episode_info");
                    final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
                    final int _cursorIndexOfFormats = CursorUtil.getColumnIndexOrThrow(_cursor, "formats");
                    final int _cursorIndexOfSeriesSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "series_season");
                    final int _cursorIndexOfSeriesEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "series_episode");
                    final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
                    final int _cursorIndexOfStatsBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "statsBlob");
                    final int _cursorIndexOfRatingCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "rating_categories");
                    final int _cursorIndexOfExpirationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration_timestamp");
                    final int _cursorIndexOfPlaybackExpirationInSec = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_expiration_in_sec");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfSeriesImage = CursorUtil.getColumnIndexOrThrow(_cursor, "seriesImage");
                    // First pass: register every distinct id value from the result as a key with
                    // an empty list. One IN query can then fetch subtitle rows for all of them,
                    // and the lists are filled in place.
                    final ArrayMap<String, ArrayList<DownloadStateRow>> _collectionDownloadStates = new ArrayMap<String, ArrayList<DownloadStateRow>>();
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                        // Rows that share an id value share one list. Two rows with id "a" leave
                        // one key "a", and both later receive the same list object.
                        ArrayList<DownloadStateRow> _tmpDownloadStatesCollection = _collectionDownloadStates.get(_tmpKey);
                        if (_tmpDownloadStatesCollection == null) {
                            _tmpDownloadStatesCollection = new ArrayList<DownloadStateRow>();
                            _collectionDownloadStates.put(_tmpKey, _tmpDownloadStatesCollection);
                        }
                    }
                    // Rewinds to before the first row so the mapping pass can start again from row
                    // 0 after the first pass consumed the cursor.
                    _cursor.moveToPosition(-1);
                    // Must run after the first pass and before the mapping, because the mapping
                    // reads the lists this call fills.
                    __fetchRelationshipsubtitlesAsEntityDownloadStateRow(_collectionDownloadStates);
                    final DownloadEntity _result;
                    // Only the first row is mapped. When several downloads rows share the
                    // download_id, their subtitles are still fetched, but the result holds just
                    // the first row. An empty cursor gives null.
                    if (_cursor.moveToFirst()) {
                        final DownloadRecord _tmpDownload;
                        // The 28 null flags are read before any value. Even one non-null column,
                        // for example id alone, is enough to build a DownloadRecord whose other
                        // reference fields are null.
                        final boolean _tmpIsNull = _cursor.isNull(_cursorIndexOfId);
                        final boolean _tmpIsNull_1 = _cursor.isNull(_cursorIndexOfDownloadId);
                        final boolean _tmpIsNull_2 = _cursor.isNull(_cursorIndexOfUserId);
                        final boolean _tmpIsNull_3 = _cursor.isNull(_cursorIndexOfAssetId);
                        final boolean _tmpIsNull_4 = _cursor.isNull(_cursorIndexOfAssetTitle);
                        final boolean _tmpIsNull_5 = _cursor.isNull(_cursorIndexOfEpisodeTitle);
                        final boolean _tmpIsNull_6 = _cursor.isNull(_cursorIndexOfState);
                        final boolean _tmpIsNull_7 = _cursor.isNull(_cursorIndexOfLicenceUrl);
                        final boolean _tmpIsNull_8 = _cursor.isNull(_cursorIndexOfKeySet);
                        final boolean _tmpIsNull_9 = _cursor.isNull(_cursorIndexOfSeriesId);
                        final boolean _tmpIsNull_10 = _cursor.isNull(_cursorIndexOfIsSeriesAsset);
                        final boolean _tmpIsNull_11 = _cursor.isNull(_cursorIndexOfBytesDownloaded);
                        final boolean _tmpIsNull_12 = _cursor.isNull(_cursorIndexOfDuration);
                        final boolean _tmpIsNull_13 = _cursor.isNull(_cursorIndexOfStopMarker);
                        final boolean _tmpIsNull_14 = _cursor.isNull(_cursorIndexOfSeasonEpisodeInfo);
                        final boolean _tmpIsNull_15 = _cursor.isNull(_cursorIndexOfGenres);
                        final boolean _tmpIsNull_16 = _cursor.isNull(_cursorIndexOfFormats);
                        final boolean _tmpIsNull_17 = _cursor.isNull(_cursorIndexOfSeriesSeason);
                        final boolean _tmpIsNull_18 = _cursor.isNull(_cursorIndexOfSeriesEpisode);
                        final boolean _tmpIsNull_19 = _cursor.isNull(_cursorIndexOfAge);
                        final boolean _tmpIsNull_20 = _cursor.isNull(_cursorIndexOfType);
                        final boolean _tmpIsNull_21 = _cursor.isNull(_cursorIndexOfQuality);
                        final boolean _tmpIsNull_22 = _cursor.isNull(_cursorIndexOfStatsBlob);
                        final boolean _tmpIsNull_23 = _cursor.isNull(_cursorIndexOfRatingCategories);
                        final boolean _tmpIsNull_24 = _cursor.isNull(_cursorIndexOfExpirationTimestamp);
                        final boolean _tmpIsNull_25 = _cursor.isNull(_cursorIndexOfPlaybackExpirationInSec);
                        final boolean _tmpIsNull_26 = _cursor.isNull(_cursorIndexOfImage);
                        final boolean _tmpIsNull_27 = _cursor.isNull(_cursorIndexOfSeriesImage);
                        // The embedded download is null only when every one of its columns is null
                        if (_tmpIsNull && _tmpIsNull_1 && _tmpIsNull_2 && _tmpIsNull_3 && _tmpIsNull_4 && _tmpIsNull_5 && _tmpIsNull_6 && _tmpIsNull_7 && _tmpIsNull_8 && _tmpIsNull_9 && _tmpIsNull_10 && _tmpIsNull_11 && _tmpIsNull_12 && _tmpIsNull_13 && _tmpIsNull_14 && _tmpIsNull_15 && _tmpIsNull_16 && _tmpIsNull_17 && _tmpIsNull_18 && _tmpIsNull_19 && _tmpIsNull_20 && _tmpIsNull_21 && _tmpIsNull_22 && _tmpIsNull_23 && _tmpIsNull_24 && _tmpIsNull_25 && _tmpIsNull_26 && _tmpIsNull_27) {
                            // With every column NULL, the entity still gets built, just with a
                            // null record and its subtitle list.
                            _tmpDownload = null;
                        } else {
                            final String _tmpId;
                            if (_cursor.isNull(_cursorIndexOfId)) {
                                _tmpId = null;
                            } else {
                                _tmpId = _cursor.getString(_cursorIndexOfId);
                            }
                            final String _tmpDownloadId;
                            if (_cursor.isNull(_cursorIndexOfDownloadId)) {
                                _tmpDownloadId = null;
                            } else {
                                _tmpDownloadId = _cursor.getString(_cursorIndexOfDownloadId);
                            }
                            final String _tmpUserId;
                            if (_cursor.isNull(_cursorIndexOfUserId)) {
                                _tmpUserId = null;
                            } else {
                                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                            }
                            final String _tmpAssetId;
                            if (_cursor.isNull(_cursorIndexOfAssetId)) {
                                _tmpAssetId = null;
                            } else {
                                _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
                            }
                            final String _tmpAssetTitle;
                            if (_cursor.isNull(_cursorIndexOfAssetTitle)) {
                                _tmpAssetTitle = null;
                            } else {
                                _tmpAssetTitle = _cursor.getString(_cursorIndexOfAssetTitle);
                            }
                            final String _tmpEpisodeTitle;
                            if (_cursor.isNull(_cursorIndexOfEpisodeTitle)) {
                                _tmpEpisodeTitle = null;
                            } else {
                                _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle);
                            }
                            final int _tmpState;
                            // state is read with getInt and no isNull check, unlike the nullable
                            // columns around it.
                            _tmpState = _cursor.getInt(_cursorIndexOfState);
                            final String _tmpLicenceUrl;
                            if (_cursor.isNull(_cursorIndexOfLicenceUrl)) {
                                _tmpLicenceUrl = null;
                            } else {
                                _tmpLicenceUrl = _cursor.getString(_cursorIndexOfLicenceUrl);
                            }
                            final byte[] _tmpKeySet;
                            if (_cursor.isNull(_cursorIndexOfKeySet)) {
                                _tmpKeySet = null;
                            } else {
                                _tmpKeySet = _cursor.getBlob(_cursorIndexOfKeySet);
                            }
                            final String _tmpSeriesId;
                            if (_cursor.isNull(_cursorIndexOfSeriesId)) {
                                _tmpSeriesId = null;
                            } else {
                                _tmpSeriesId = _cursor.getString(_cursorIndexOfSeriesId);
                            }
                            final boolean _tmpIsSeriesAsset;
                            final int _tmp;
                            _tmp = _cursor.getInt(_cursorIndexOfIsSeriesAsset);
                            // Any non-zero stored value counts as true. For example, 1 reads as
                            // true and 0 reads as false, which matches the 1/0 written by the
                            // insert adapter.
                            _tmpIsSeriesAsset = _tmp != 0;
                            final Long _tmpBytesDownloaded;
                            if (_cursor.isNull(_cursorIndexOfBytesDownloaded)) {
                                _tmpBytesDownloaded = null;
                            } else {
                                // Keeps NULL apart from 0 by boxing into Long only when the column
                                // has a value.
                                _tmpBytesDownloaded = _cursor.getLong(_cursorIndexOfBytesDownloaded);
                            }
                            final long _tmpDuration;
                            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                            final Long _tmpStopMarker;
                            if (_cursor.isNull(_cursorIndexOfStopMarker)) {
                                _tmpStopMarker = null;
                            } else {
                                _tmpStopMarker = _cursor.getLong(_cursorIndexOfStopMarker);
                            }
                            final String _tmpSeasonEpisodeInfo;
                            if (_cursor.isNull(_cursorIndexOfSeasonEpisodeInfo)) {
                                _tmpSeasonEpisodeInfo = null;
                            } else {
                                _tmpSeasonEpisodeInfo = _cursor.getString(_cursorIndexOfSeasonEpisodeInfo);
                            }
                            final String _tmpGenres;
                            if (_cursor.isNull(_cursorIndexOfGenres)) {
                                _tmpGenres = null;
                            } else {
                                _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
                            }
                            final List<String> _tmpGenres_1;
                            // stringToList receives the raw column text, which may be null. The
                            // list it returns for a null or empty string is decided by that
                            // converter.
                            _tmpGenres_1 = __stringConverters.stringToList(_tmpGenres);
                            final String _tmpFormats;
                            if (_cursor.isNull(_cursorIndexOfFormats)) {
                                _tmpFormats = null;
                            } else {
                                _tmpFormats = _cursor.getString(_cursorIndexOfFormats);
                            }
                            final List<String> _tmpFormats_1;
                            _tmpFormats_1 = __stringConverters.stringToList(_tmpFormats);
                            final String _tmpSeriesSeason;
                            if (_cursor.isNull(_cursorIndexOfSeriesSeason)) {
                                _tmpSeriesSeason = null;
                            } else {
                                _tmpSeriesSeason = _cursor.getString(_cursorIndexOfSeriesSeason);
                            }
                            final Integer _tmpSeriesEpisode;
                            if (_cursor.isNull(_cursorIndexOfSeriesEpisode)) {
                                _tmpSeriesEpisode = null;
                            } else {
                                // series_episode becomes a boxed Integer, so a missing episode
                                // number stays null instead of turning into a number.
                                _tmpSeriesEpisode = _cursor.getInt(_cursorIndexOfSeriesEpisode);
                            }
                            final int _tmpAge;
                            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                            final String _tmpType;
                            if (_cursor.isNull(_cursorIndexOfType)) {
                                _tmpType = null;
                            } else {
                                _tmpType = _cursor.getString(_cursorIndexOfType);
                            }
                            final int _tmpQuality;
                            _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
                            final String _tmpStatsBlob;
                            if (_cursor.isNull(_cursorIndexOfStatsBlob)) {
                                _tmpStatsBlob = null;
                            } else {
                                _tmpStatsBlob = _cursor.getString(_cursorIndexOfStatsBlob);
                            }
                            final String _tmpRatingCategories;
                            if (_cursor.isNull(_cursorIndexOfRatingCategories)) {
                                _tmpRatingCategories = null;
                            } else {
                                _tmpRatingCategories = _cursor.getString(_cursorIndexOfRatingCategories);
                            }
                            final List<String> _tmpRatingCategories_1;
                            _tmpRatingCategories_1 = __stringConverters.stringToList(_tmpRatingCategories);
                            final long _tmpExpirationTimestamp;
                            _tmpExpirationTimestamp = _cursor.getLong(_cursorIndexOfExpirationTimestamp);
                            final Long _tmpPlaybackExpirationInSec;
                            if (_cursor.isNull(_cursorIndexOfPlaybackExpirationInSec)) {
                                _tmpPlaybackExpirationInSec = null;
                            } else {
                                _tmpPlaybackExpirationInSec = _cursor.getLong(_cursorIndexOfPlaybackExpirationInSec);
                            }
                            final byte[] _tmpImage;
                            if (_cursor.isNull(_cursorIndexOfImage)) {
                                _tmpImage = null;
                            } else {
                                _tmpImage = _cursor.getBlob(_cursorIndexOfImage);
                            }
                            final byte[] _tmpSeriesImage;
                            if (_cursor.isNull(_cursorIndexOfSeriesImage)) {
                                _tmpSeriesImage = null;
                            } else {
                                _tmpSeriesImage = _cursor.getBlob(_cursorIndexOfSeriesImage);
                            }
                            // Arguments follow the same 28-column order as the insert adapter.
                            // Reordering DownloadRecord's constructor parameters without changing
                            // this call would silently swap values of matching types.
                            _tmpDownload = new DownloadRecord(_tmpId,_tmpDownloadId,_tmpUserId,_tmpAssetId,_tmpAssetTitle,_tmpEpisodeTitle,_tmpState,_tmpLicenceUrl,_tmpKeySet,_tmpSeriesId,_tmpIsSeriesAsset,_tmpBytesDownloaded,_tmpDuration,_tmpStopMarker,_tmpSeasonEpisodeInfo,_tmpGenres_1,_tmpFormats_1,_tmpSeriesSeason,_tmpSeriesEpisode,_tmpAge,_tmpType,_tmpQuality,_tmpStatsBlob,_tmpRatingCategories_1,_tmpExpirationTimestamp,_tmpPlaybackExpirationInSec,_tmpImage,_tmpSeriesImage);
                        }
                        final ArrayList<DownloadStateRow> _tmpSubtitlesCollection;
                        // The key is read from the id column again so this row finds the list the
                        // relation fetch filled for its id.
                        final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                        _tmpSubtitlesCollection = _collectionDownloadStates.get(_tmpKey_1);
                        // The first pass registered every row's id, so the lookup normally
                        // succeeds. The fallback still guarantees DownloadEntity never receives a
                        // null list.
                        final ArrayList<DownloadStateRow> _tmpSubtitles = _tmpSubtitlesCollection != null ? _tmpSubtitlesCollection : new ArrayList<DownloadStateRow>();
                        _result = new DownloadEntity(_tmpDownload,_tmpSubtitles);
                    } else {
                        // Reached when the cursor has no rows, that is, when no downloads row has
                        // that download_id.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed before the pooled query is released, on both normal
                    // return and exception.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, p1);
    }

    /**
     * Returns one DownloadEntity per downloads row, each with its attached subtitle list. The
     * query has no ORDER BY, so SQL leaves the order of the list unspecified.
     */
    @Override
    public Object getAllDownloads(final Continuation<? super List<DownloadEntity>> p0) {
        final String _sql = "SELECT * from downloads";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The transaction flag plus the explicit transaction below make the downloads read and the
        // subtitle read see the same database state.
        return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<DownloadEntity>>() {
            @Override
            public List<DownloadEntity> call() throws Exception {
                // Opened before the cursor, so the cursor and the relation fetch run inside it.
                // The inner finally closes the cursor before the outer finally ends the
                // transaction.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
                        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                        final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
                        final int _cursorIndexOfAssetTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_title");
                        final int _cursorIndexOfEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_title");
                        final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                        final int _cursorIndexOfLicenceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "licence_url");
                        final int _cursorIndexOfKeySet = CursorUtil.getColumnIndexOrThrow(_cursor, "key_set");
                        final int _cursorIndexOfSeriesId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_id");
                        final int _cursorIndexOfIsSeriesAsset = CursorUtil.getColumnIndexOrThrow(_cursor, "is_series_asset");
                        final int _cursorIndexOfBytesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes_downloaded");
                        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                        final int _cursorIndexOfStopMarker = CursorUtil.getColumnIndexOrThrow(_cursor, "marker");
                        final int _cursorIndexOfSeasonEpisodeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "season_episode_info");
                        final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
                        final int _cursorIndexOfFormats = CursorUtil.getColumnIndexOrThrow(_cursor, "formats");
                        final int _cursorIndexOfSeriesSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "series_season");
                        final int _cursorIndexOfSeriesEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "series_episode");
                        final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                        final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
                        final int _cursorIndexOfStatsBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "statsBlob");
                        final int _cursorIndexOfRatingCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "rating_categories");
                        final int _cursorIndexOfExpirationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration_timestamp");
                        final int _cursorIndexOfPlaybackExpirationInSec = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_expiration_in_sec");
                        final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                        final int _cursorIndexOfSeriesImage = CursorUtil.getColumnIndexOrThrow(_cursor, "seriesImage");
                        // Same first pass as getDownload: one empty list per distinct id, filled
                        // by a single relation fetch.
                        final ArrayMap<String, ArrayList<DownloadStateRow>> _collectionDownloadStates = new ArrayMap<String, ArrayList<DownloadStateRow>>();
                        while (_cursor.moveToNext()) {
                            final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                            ArrayList<DownloadStateRow> _tmpDownloadStatesCollection = _collectionDownloadStates.get(_tmpKey);
                            if (_tmpDownloadStatesCollection == null) {
                                _tmpDownloadStatesCollection = new ArrayList<DownloadStateRow>();
                                _collectionDownloadStates.put(_tmpKey, _tmpDownloadStatesCollection);
                            }
                        }
                        // Rewinds so the mapping loop's first moveToNext lands on row 0.
                        _cursor.moveToPosition(-1);
                        __fetchRelationshipsubtitlesAsEntityDownloadStateRow(_collectionDownloadStates);
                        // The list is presized to the row count, since exactly one entity is added
                        // per cursor row.
                        final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
                        // Second pass: builds one entity per row, using the same all-NULL rule and
                        // the same column order as getDownload.
                        while (_cursor.moveToNext()) {
                            final DownloadRecord _tmpDownload;
                            final boolean _tmpIsNull = _cursor.isNull(_cursorIndexOfId);
                            final boolean _tmpIsNull_1 = _cursor.isNull(_cursorIndexOfDownloadId);
                            final boolean _tmpIsNull_2 = _cursor.isNull(_cursorIndexOfUserId);
                            final boolean _tmpIsNull_3 = _cursor.isNull(_cursorIndexOfAssetId);
                            final boolean _tmpIsNull_4 = _cursor.isNull(_cursorIndexOfAssetTitle);
                            final boolean _tmpIsNull_5 = _cursor.isNull(_cursorIndexOfEpisodeTitle);
                            final boolean _tmpIsNull_6 = _cursor.isNull(_cursorIndexOfState);
                            final boolean _tmpIsNull_7 = _cursor.isNull(_cursorIndexOfLicenceUrl);
                            final boolean _tmpIsNull_8 = _cursor.isNull(_cursorIndexOfKeySet);
                            final boolean _tmpIsNull_9 = _cursor.isNull(_cursorIndexOfSeriesId);
                            final boolean _tmpIsNull_10 = _cursor.isNull(_cursorIndexOfIsSeriesAsset);
                            final boolean _tmpIsNull_11 = _cursor.isNull(_cursorIndexOfBytesDownloaded);
                            final boolean _tmpIsNull_12 = _cursor.isNull(_cursorIndexOfDuration);
                            final boolean _tmpIsNull_13 = _cursor.isNull(_cursorIndexOfStopMarker);
                            final boolean _tmpIsNull_14 = _cursor.isNull(_cursorIndexOfSeasonEpisodeInfo);
                            final boolean _tmpIsNull_15 = _cursor.isNull(_cursorIndexOfGenres);
                            final boolean _tmpIsNull_16 = _cursor.isNull(_cursorIndexOfFormats);
                            final boolean _tmpIsNull_17 = _cursor.isNull(_cursorIndexOfSeriesSeason);
                            final boolean _tmpIsNull_18 = _cursor.isNull(_cursorIndexOfSeriesEpisode);
                            final boolean _tmpIsNull_19 = _cursor.isNull(_cursorIndexOfAge);
                            final boolean _tmpIsNull_20 = _cursor.isNull(_cursorIndexOfType);
                            final boolean _tmpIsNull_21 = _cursor.isNull(_cursorIndexOfQuality);
                            final boolean _tmpIsNull_22 = _cursor.isNull(_cursorIndexOfStatsBlob);
                            final boolean _tmpIsNull_23 = _cursor.isNull(_cursorIndexOfRatingCategories);
                            final boolean _tmpIsNull_24 = _cursor.isNull(_cursorIndexOfExpirationTimestamp);
                            final boolean _tmpIsNull_25 = _cursor.isNull(_cursorIndexOfPlaybackExpirationInSec);
                            final boolean _tmpIsNull_26 = _cursor.isNull(_cursorIndexOfImage);
                            final boolean _tmpIsNull_27 = _cursor.isNull(_cursorIndexOfSeriesImage);
                            // The embedded download is null only when every one of its columns is null
                            if (_tmpIsNull && _tmpIsNull_1 && _tmpIsNull_2 && _tmpIsNull_3 && _tmpIsNull_4 && _tmpIsNull_5 && _tmpIsNull_6 && _tmpIsNull_7 && _tmpIsNull_8 && _tmpIsNull_9 && _tmpIsNull_10 && _tmpIsNull_11 && _tmpIsNull_12 && _tmpIsNull_13 && _tmpIsNull_14 && _tmpIsNull_15 && _tmpIsNull_16 && _tmpIsNull_17 && _tmpIsNull_18 && _tmpIsNull_19 && _tmpIsNull_20 && _tmpIsNull_21 && _tmpIsNull_22 && _tmpIsNull_23 && _tmpIsNull_24 && _tmpIsNull_25 && _tmpIsNull_26 && _tmpIsNull_27) {
                                _tmpDownload = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpDownloadId;
                                if (_cursor.isNull(_cursorIndexOfDownloadId)) {
                                    _tmpDownloadId = null;
                                } else {
                                    _tmpDownloadId = _cursor.getString(_cursorIndexOfDownloadId);
                                }
                                final String _tmpUserId;
                                if (_cursor.isNull(_cursorIndexOfUserId)) {
                                    _tmpUserId = null;
                                } else {
                                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                                }
                                final String _tmpAssetId;
                                if (_cursor.isNull(_cursorIndexOfAssetId)) {
                                    _tmpAssetId = null;
                                } else {
                                    _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
                                }
                                final String _tmpAssetTitle;
                                if (_cursor.isNull(_cursorIndexOfAssetTitle)) {
                                    _tmpAssetTitle = null;
                                } else {
                                    _tmpAssetTitle = _cursor.getString(_cursorIndexOfAssetTitle);
                                }
                                final String _tmpEpisodeTitle;
                                if (_cursor.isNull(_cursorIndexOfEpisodeTitle)) {
                                    _tmpEpisodeTitle = null;
                                } else {
                                    _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle);
                                }
                                final int _tmpState;
                                _tmpState = _cursor.getInt(_cursorIndexOfState);
                                final String _tmpLicenceUrl;
                                if (_cursor.isNull(_cursorIndexOfLicenceUrl)) {
                                    _tmpLicenceUrl = null;
                                } else {
                                    _tmpLicenceUrl = _cursor.getString(_cursorIndexOfLicenceUrl);
                                }
                                final byte[] _tmpKeySet;
                                if (_cursor.isNull(_cursorIndexOfKeySet)) {
                                    _tmpKeySet = null;
                                } else {
                                    _tmpKeySet = _cursor.getBlob(_cursorIndexOfKeySet);
                                }
                                final String _tmpSeriesId;
                                if (_cursor.isNull(_cursorIndexOfSeriesId)) {
                                    _tmpSeriesId = null;
                                } else {
                                    _tmpSeriesId = _cursor.getString(_cursorIndexOfSeriesId);
                                }
                                final boolean _tmpIsSeriesAsset;
                                final int _tmp;
                                // Any non-zero value reads as true, matching the 1/0 encoding
                                // written by the insert adapter.
                                _tmp = _cursor.getInt(_cursorIndexOfIsSeriesAsset);
                                _tmpIsSeriesAsset = _tmp != 0;
                                final Long _tmpBytesDownloaded;
                                if (_cursor.isNull(_cursorIndexOfBytesDownloaded)) {
                                    _tmpBytesDownloaded = null;
                                } else {
                                    _tmpBytesDownloaded = _cursor.getLong(_cursorIndexOfBytesDownloaded);
                                }
                                final long _tmpDuration;
                                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                                final Long _tmpStopMarker;
                                if (_cursor.isNull(_cursorIndexOfStopMarker)) {
                                    _tmpStopMarker = null;
                                } else {
                                    _tmpStopMarker = _cursor.getLong(_cursorIndexOfStopMarker);
                                }
                                final String _tmpSeasonEpisodeInfo;
                                if (_cursor.isNull(_cursorIndexOfSeasonEpisodeInfo)) {
                                    _tmpSeasonEpisodeInfo = null;
                                } else {
                                    _tmpSeasonEpisodeInfo = _cursor.getString(_cursorIndexOfSeasonEpisodeInfo);
                                }
                                final String _tmpGenres;
                                if (_cursor.isNull(_cursorIndexOfGenres)) {
                                    _tmpGenres = null;
                                } else {
                                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
                                }
                                final List<String> _tmpGenres_1;
                                _tmpGenres_1 = __stringConverters.stringToList(_tmpGenres);
                                final String _tmpFormats;
                                if (_cursor.isNull(_cursorIndexOfFormats)) {
                                    _tmpFormats = null;
                                } else {
                                    _tmpFormats = _cursor.getString(_cursorIndexOfFormats);
                                }
                                final List<String> _tmpFormats_1;
                                _tmpFormats_1 = __stringConverters.stringToList(_tmpFormats);
                                final String _tmpSeriesSeason;
                                if (_cursor.isNull(_cursorIndexOfSeriesSeason)) {
                                    _tmpSeriesSeason = null;
                                } else {
                                    _tmpSeriesSeason = _cursor.getString(_cursorIndexOfSeriesSeason);
                                }
                                final Integer _tmpSeriesEpisode;
                                if (_cursor.isNull(_cursorIndexOfSeriesEpisode)) {
                                    _tmpSeriesEpisode = null;
                                } else {
                                    _tmpSeriesEpisode = _cursor.getInt(_cursorIndexOfSeriesEpisode);
                                }
                                final int _tmpAge;
                                _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                                final String _tmpType;
                                if (_cursor.isNull(_cursorIndexOfType)) {
                                    _tmpType = null;
                                } else {
                                    _tmpType = _cursor.getString(_cursorIndexOfType);
                                }
                                final int _tmpQuality;
                                _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
                                final String _tmpStatsBlob;
                                if (_cursor.isNull(_cursorIndexOfStatsBlob)) {
                                    _tmpStatsBlob = null;
                                } else {
                                    _tmpStatsBlob = _cursor.getString(_cursorIndexOfStatsBlob);
                                }
                                final String _tmpRatingCategories;
                                if (_cursor.isNull(_cursorIndexOfRatingCategories)) {
                                    _tmpRatingCategories = null;
                                } else {
                                    _tmpRatingCategories = _cursor.getString(_cursorIndexOfRatingCategories);
                                }
                                final List<String> _tmpRatingCategories_1;
                                _tmpRatingCategories_1 = __stringConverters.stringToList(_tmpRatingCategories);
                                final long _tmpExpirationTimestamp;
                                _tmpExpirationTimestamp = _cursor.getLong(_cursorIndexOfExpirationTimestamp);
                                final Long _tmpPlaybackExpirationInSec;
                                if (_cursor.isNull(_cursorIndexOfPlaybackExpirationInSec)) {
                                    _tmpPlaybackExpirationInSec = null;
                                } else {
                                    _tmpPlaybackExpirationInSec = _cursor.getLong(_cursorIndexOfPlaybackExpirationInSec);
                                }
                                final byte[] _tmpImage;
                                if (_cursor.isNull(_cursorIndexOfImage)) {
                                    _tmpImage = null;
                                } else {
                                    _tmpImage = _cursor.getBlob(_cursorIndexOfImage);
                                }
                                final byte[] _tmpSeriesImage;
                                if (_cursor.isNull(_cursorIndexOfSeriesImage)) {
                                    _tmpSeriesImage = null;
                                } else {
                                    _tmpSeriesImage = _cursor.getBlob(_cursorIndexOfSeriesImage);
                                }
                                // Same 28-argument order as the insert adapter's placeholders.
                                // Both methods must change together if the column order changes.
                                _tmpDownload = new DownloadRecord(_tmpId,_tmpDownloadId,_tmpUserId,_tmpAssetId,_tmpAssetTitle,_tmpEpisodeTitle,_tmpState,_tmpLicenceUrl,_tmpKeySet,_tmpSeriesId,_tmpIsSeriesAsset,_tmpBytesDownloaded,_tmpDuration,_tmpStopMarker,_tmpSeasonEpisodeInfo,_tmpGenres_1,_tmpFormats_1,_tmpSeriesSeason,_tmpSeriesEpisode,_tmpAge,_tmpType,_tmpQuality,_tmpStatsBlob,_tmpRatingCategories_1,_tmpExpirationTimestamp,_tmpPlaybackExpirationInSec,_tmpImage,_tmpSeriesImage);
                            }
                            final ArrayList<DownloadStateRow> _tmpSubtitlesCollection;
                            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                            _tmpSubtitlesCollection = _collectionDownloadStates.get(_tmpKey_1);
                            // Every row's id was registered in the first pass, so the empty-list
                            // fallback only keeps the value non-null.
                            final ArrayList<DownloadStateRow> _tmpSubtitles = _tmpSubtitlesCollection != null ? _tmpSubtitlesCollection : new ArrayList<DownloadStateRow>();
                            final DownloadEntity _item = new DownloadEntity(_tmpDownload,_tmpSubtitles);
                            _result.add(_item);
                        }
                        // The transaction is marked successful only after every row is mapped. An
                        // exception while mapping leaves it unmarked, and endTransaction then
                        // rolls it back.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // Runs before the outer finally, so the cursor is closed and the query
                        // returned to the pool while the transaction is still open.
                        _cursor.close();
                        _statement.release();
                    }
                } finally {
                    __db.endTransaction();
                }
            }
        }, p0);
    }

    /**
     * Blocking update of the state column for every row with this download_id. When no row
     * matches, nothing changes and no error is raised, because the affected-row count is ignored.
     */
    @Override
    public void updateState(final String downloadId, final int state) {
        // Room's check that this blocking call is not made from inside a coroutine transaction.
        // The method opens its own transaction below.
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement or a fresh one. The matching release in
        // the finally block returns it whatever happens.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
        int _argIndex = 1;
        // Binding order follows the SQL text: state at index 1, download_id at index 2.
        _stmt.bindLong(_argIndex, state);
        _argIndex = 2;
        // A null downloadId binds NULL, and download_id = NULL matches no row, so the update
        // affects nothing.
        if (downloadId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, downloadId);
        }
        __db.beginTransaction();
        try {
            // Runs inside an explicit transaction. If it throws, the transaction is never marked
            // successful and endTransaction rolls it back.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after the transaction ends, so the statement stays acquired for the whole
            // write.
            __preparedStmtOfUpdateState.release(_stmt);
        }
    }

    /**
     * Sets marker on the row whose id column equals id. This is the only update in the class keyed
     * on id rather than download_id.
     */
    @Override
    public void updateMarker(final long stopMarker, final String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStopMarker.acquire();
        int _argIndex = 1;
        // stopMarker is a primitive long, so marker is never set to NULL through this method,
        // though the insert adapter can store NULL there.
        _stmt.bindLong(_argIndex, stopMarker);
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateStopMarker.release(_stmt);
        }
    }

    /**
     * Overwrites bytes_downloaded with the given count for every row with this download_id. The
     * value replaces the old one rather than being added to it.
     */
    @Override
    public void updateBytesDownloaded(final String downloadId, final long bytesDownloaded) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBytesDownloaded.acquire();
        int _argIndex = 1;
        // The primitive parameter is bound with bindLong. A row made NULL by the insert adapter
        // becomes non-null after this call.
        _stmt.bindLong(_argIndex, bytesDownloaded);
        _argIndex = 2;
        if (downloadId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, downloadId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateBytesDownloaded.release(_stmt);
        }
    }

    /**
     * Deletes every downloads row with this download_id. This statement leaves rows in the
     * subtitles table that reference it in place.
     */
    @Override
    public void removeDownload(final String downloadId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveDownload.acquire();
        int _argIndex = 1;
        // A null downloadId binds NULL, which matches no row, so nothing is deleted.
        if (downloadId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, downloadId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfRemoveDownload.release(_stmt);
        }
    }

    /**
     * Writes the key set and both expiration values for rows with this download_id. The parameters
     * arrive as keys, expirationTimestamp, maxPlaybackDuration, downloadId, but are bound in the
     * SQL's order.
     */
    @Override
    public void updateKeys(final byte[] keys, final long expirationTimestamp,
            final Long maxPlaybackDuration, final String downloadId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDrmData.acquire();
        int _argIndex = 1;
        // expirationTimestamp takes index 1 because the SQL lists expiration_timestamp first, even
        // though keys comes first in the parameter list.
        _stmt.bindLong(_argIndex, expirationTimestamp);
        _argIndex = 2;
        // A null keys array clears key_set to NULL instead of leaving the old value.
        if (keys == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, keys);
        }
        _argIndex = 3;
        // maxPlaybackDuration is stored in playback_expiration_in_sec; null clears that column to
        // NULL.
        if (maxPlaybackDuration == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, maxPlaybackDuration);
        }
        _argIndex = 4;
        if (downloadId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, downloadId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateDrmData.release(_stmt);
        }
    }

    /**
     * Inserts one subtitles row. It follows the same pattern as insertDownload: a coroutine
     * transaction, with rollback and the exception passed to the continuation on an ABORT
     * conflict.
     */
    @Override
    public Object insertDownloadState(final DownloadStateRow state,
            final Continuation<? super Unit> p1) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfSubtitleEntity.insert(state);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, p1);
    }

    /**
     * Fills each list in the map with subtitles rows whose download_id equals the list's key. The
     * lists are filled in place, so the callers' map entries receive the rows, and nothing is
     * returned.
     */
    private void __fetchRelationshipsubtitlesAsEntityDownloadStateRow(
            final ArrayMap<String, ArrayList<DownloadStateRow>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // With no keys there is nothing to look up, so no query runs. This happens when the
        // downloads cursor was empty.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Split large key sets into chunks that stay within SQLite's bind parameter limit
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Key sets larger than the bind-parameter limit are split into consecutive chunks.
            // With Room's limit of 999 and 2,100 keys, the loop makes recursive calls with 999,
            // 999 and then 102 keys, and each chunk goes straight to the query below.
            ArrayMap<String, ArrayList<DownloadStateRow>> _tmpInnerMap = new ArrayMap<String, ArrayList<DownloadStateRow>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // The chunk holds the same list objects as the full map, so rows added through the
                // chunk land in the caller's lists.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // Once a chunk reaches the limit it is fetched and replaced by a new empty map,
                // and the counter restarts at 0.
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipsubtitlesAsEntityDownloadStateRow(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<DownloadStateRow>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Fetches the last partial chunk. When the key count is an exact multiple of the
            // limit, this is skipped because the counter is 0.
            if (_tmpIndex > 0) {
                __fetchRelationshipsubtitlesAsEntityDownloadStateRow(_tmpInnerMap);
            }
            // Returns so the single-query path below never runs with more keys than the limit
            // allows.
            return;
        }
        // Builds one placeholder per key. Three keys give "... WHERE `download_id` IN (?,?,?)".
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `url`,`download_id`,`language`,`subtitle` FROM `subtitles` WHERE `download_id` IN (");
        final int _inputSize = __mapKeySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the number of keys, which the chunking above keeps within the
        // bind limit.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Keys are bound in key-set iteration order, starting at index 1. Order does not matter
        // for an IN test.
        for (String _item : __mapKeySet) {
            // A null key, from a downloads row with a NULL id, binds NULL. download_id IN (NULL)
            // matches nothing, so that key's list stays empty.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Runs on the thread and connection of the calling read. In getAllDownloads it therefore
        // takes part in that read's transaction.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // getColumnIndex returns -1 when the column is absent. The method then returns early,
            // leaving every list empty but still valid.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "download_id");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
            final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
            while (_cursor.moveToNext()) {
                // Each result row is grouped by its download_id value, which is looked up as a key
                // of the map.
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                final ArrayList<DownloadStateRow> _tmpRelation = _map.get(_tmpKey);
                // Only rows whose download_id is one of the map's keys are added. The IN filter
                // makes that the normal case, and the check keeps any other row out.
                if (_tmpRelation != null) {
                    final DownloadStateRow _item_1;
                    final String _tmpUrl;
                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                        _tmpUrl = null;
                    } else {
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                    }
                    final String _tmpDownloadId;
                    if (_cursor.isNull(_cursorIndexOfDownloadId)) {
                        _tmpDownloadId = null;
                    } else {
                        _tmpDownloadId = _cursor.getString(_cursorIndexOfDownloadId);
                    }
                    final String _tmpLanguage;
                    if (_cursor.isNull(_cursorIndexOfLanguage)) {
                        _tmpLanguage = null;
                    } else {
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                    }
                    final byte[] _tmpSubtitle;
                    if (_cursor.isNull(_cursorIndexOfSubtitle)) {
                        _tmpSubtitle = null;
                    } else {
                        _tmpSubtitle = _cursor.getBlob(_cursorIndexOfSubtitle);
                    }
                    // Rows are appended in cursor order. The query has no ORDER BY, so the order
                    // of subtitles within a list is not fixed by SQL.
                    _item_1 = new DownloadStateRow(_tmpUrl,_tmpDownloadId,_tmpLanguage,_tmpSubtitle);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            // Closes the subtitle cursor whether the loop finishes or throws, before control
            // returns to the caller's mapping pass.
            _cursor.close();
        }
    }

    /**
     * Reports an empty list of converters to be supplied from outside. StringConverters is created
     * directly by this class instead.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
