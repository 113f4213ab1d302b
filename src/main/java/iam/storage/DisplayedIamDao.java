/*
 * Maps DisplayedIam values to and from rows of the displayed_iam table, passing the table name,
 * database provider and clock to TableDao. toContentValues writes the columns campaign_id and
 * timestamp, and fromCursor reads them back by name.
 */
package iam.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.storage.sqlite.DatabaseProvider2;

import query.TableDao;

import app.di.modules.Clock2;

public class DisplayedIamDao extends TableDao<DisplayedIam> {

    public DisplayedIamDao(final DatabaseProvider2 databaseProvider,
                           final Clock2 clock) {
        super("displayed_iam", databaseProvider, clock);
    }

    @Override
    public ContentValues toContentValues(final DisplayedIam model) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("campaign_id", model.getCampaignId());
        contentValues.put("timestamp", model.getTimestamp());
        return contentValues;
    }

    @Override
    public DisplayedIam fromCursor(final Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column, so
        // queries must select both names written in toContentValues.
        final String campaignId = cursor.getString(cursor.getColumnIndexOrThrow("campaign_id"));
        final long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));

        return new DisplayedIam(campaignId, timestamp);
    }
}
