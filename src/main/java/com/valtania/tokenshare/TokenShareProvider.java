/*
 * Serves the record that TokenShareStore.read returns as a cursor of at most one row, and ignores
 * every write by returning null or 0. The store is read again on each query, so a publish or clear
 * shows at once. With no record, the cursor keeps its columns but has no rows.
 */
package com.valtania.tokenshare;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Read-only: shares this app's record with the family, in TokenShareStore.COLUMNS order. */
public class TokenShareProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(TokenShareStore.COLUMNS);
        TokenShareStore.Record r = TokenShareStore.read(getContext());
        if (r != null) {
            // The URI, projection, selection and sort order are all ignored, so every query gets
            // this same row.
            cursor.addRow(new Object[] {r.dst, r.centerUserId, r.email, r.updatedAt});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
