/*
 * Serves a fixed in-memory table to ContentResolver queries under Robolectric. register installs a
 * new instance under an authority, and row appends rows to it. query returns every row no matter
 * the URI, selection, arguments or sort order, with each row projected onto the columns asked for.
 */
package com.dc.app.vt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts or call log for a test: the rows it is given, in that order, with the
 * columns asked for.
 */
public class TableProvider extends ContentProvider {
    /**
     * Rows in insertion order, each a map from column name to value.
     */
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public static TableProvider register(String authority) {
        TableProvider provider = new TableProvider();
        ShadowContentResolver.registerProviderInternal(authority, provider);
        return provider;
    }

    /** column, value, column, value ... */
    public TableProvider row(Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        // Reads the arguments as pairs. An odd count throws at i + 1, a non-String name throws on
        // the cast, and a repeated column keeps its last value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        rows.add(row);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Needs a projection: the cursor's columns are exactly the requested ones. A column a row
        // lacks comes back as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returns true so the provider counts as loaded. The write methods below change nothing.
        return true;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
