/*
 * Stores traces and their location points in two SQLite tables, which onCreate creates. Each read
 * or write opens the database, does one operation and closes it again. Every public operation
 * except the no-argument listLoc is synchronized on the helper so these steps don't interleave,
 * and that listLoc delegates to a synchronized overload. Readers rebuild Trace and TraceLoc
 * objects by column position, so the column order in onCreate is a contract with cursorToTrace and
 * cursorToLoc. Points link to traces only through loc.trace_id, and no delete cascades between the
 * tables.
 */
package com.dc.trace.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dc.lib.dr.res.utils.TimaUtil;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";

    private static final String TRACE_TABLE =

            "trace";
    private static final String LOC_TABLE = "loc";

    public DBHelper(@Nullable Context context, @Nullable String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Reads a loc row by position, from 0 (id) to 8 (angle), in the order onCreate defines. A read
     * error is printed and gives null, and the list readers skip such rows.
     */
    private TraceLoc cursorToLoc(Cursor cursor) {
        TraceLoc loc = null;
        try {
            loc = new TraceLoc();
            loc.id = cursor.getLong(0);
            loc.traceId = cursor.getLong(1);
            loc.lat = cursor.getDouble(2);
            loc.lng = cursor.getDouble(3);
            loc.time = cursor.getLong(4);
            loc.speed = cursor.getFloat(5);
            loc.accuracy = cursor.getFloat(6);
            loc.altitude = cursor.getFloat(7);
            loc.angle = cursor.getFloat(8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return loc;
    }

    /**
     * Reads a trace row by position in onCreate's column order; stopped is true only for a stored
     * 1, which is what updateTrace writes for true. Unlike cursorToLoc, it doesn't catch read
     * errors.
     */
    private Trace cursorToTrace(Cursor cursor) {
        Trace trace = new Trace();
        trace.id = cursor.getLong(0);
        trace.name = cursor.getString(1);
        trace.startTime = cursor.getLong(2);
        trace.stopTime = cursor.getLong(3);
        trace.speed = cursor.getFloat(4);
        trace.distance = cursor.getFloat(5);
        trace.duration = cursor.getLong(6);
        trace.sAddress = cursor.getString(7);
        trace.eAddress = cursor.getString(8);
        trace.stopped = cursor.getInt(9) == 1;
        return trace;
    }

    /**
     * Inserts one point for traceId and returns the new row id, which SQLiteDatabase.insert gives
     * as -1 when the insert fails.
     */
    public synchronized long addLoc(long traceId, TraceLoc loc) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("trace_id", traceId);
        values.put("lat", loc.lat);
        values.put("lng", loc.lng);
        values.put("time", loc.time);
        values.put("speed", loc.speed);
        values.put("accuracy", loc.accuracy);
        values.put("altitude", loc.altitude);
        values.put("angle", loc.angle);
        long id = db.insert(LOC_TABLE, null, values);
        db.close();
        return id;
    }

    /**
     * Creates a trace row named after the current time in readable form, with start_time set to
     * now. Stop time, speed, distance and duration keep their -1 defaults and stopped keeps 0
     * until updateTrace writes them. The returned row id is the trace's id everywhere else.
     */
    public synchronized long addTrace() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", TimaUtil.toReadableTime(System.currentTimeMillis()));
        values.put("start_time", System.currentTimeMillis());
        long id = db.insert(TRACE_TABLE, null, values);
        db.close();
        return id;
    }

    public synchronized int delLoc(long locId) {
        SQLiteDatabase db = getWritableDatabase();
        int affected_rows = db.delete(LOC_TABLE, "id=?", new String[]{String.valueOf(locId)});
        db.close();
        return affected_rows;
    }

    public synchronized int delLocByTraceId(long traceId) {
        SQLiteDatabase db = getWritableDatabase();
        int affected_rows = db.delete(LOC_TABLE, "trace_id=?", new String[]{String.valueOf(traceId)});
        db.close();
        return affected_rows;
    }

    /**
     * Removes only the trace row; its points stay in the loc table unless delLocByTraceId is
     * called for the same id.
     */
    public synchronized int delTrace(long traceId) {
        SQLiteDatabase db = getWritableDatabase();
        int affected_rows = db.delete(TRACE_TABLE, "id=?", new String[]{String.valueOf(traceId)});
        db.close();
        return affected_rows;
    }

    /**
     * Fetches a trace's first and last point by row id with two one-row queries; for example, ids
     * 5, 6 and 9 give [5, 9], and a single point appears twice. Returns null when the trace has no
     * points.
     */
    public synchronized List<TraceLoc> headLocs(long traceId) {
        SQLiteDatabase db = getReadableDatabase();
        TraceLoc first_loc = null, last_loc = null;
        Cursor cursor = db.query(LOC_TABLE, null, "trace_id=?", new String[]{String.valueOf(traceId)}, null, null, "id ASC", "1");
        if (cursor.moveToNext()) {
            first_loc = cursorToLoc(cursor);
        }
        cursor.close();

        cursor = db.query(LOC_TABLE, null, "trace_id=?", new String[]{String.valueOf(traceId)}, null, null, "id DESC", "1");
        if (cursor.moveToNext()) {
            last_loc = cursorToLoc(cursor);
        }
        cursor.close();

        db.close();
        if (first_loc == null && last_loc == null) {
            return null;
        } else {
            List<TraceLoc> traceLocList = new ArrayList<>();
            traceLocList.add(first_loc);
            traceLocList.add(last_loc);
            return traceLocList;
        }
    }

    /**
     * Lists the points of all traces through the -1 case of listLoc(long).
     */
    public List<TraceLoc> listLoc() {
        return listLoc(-1);
    }

    /**
     * Newest trace first, because AUTOINCREMENT ids only grow.
     */
    public synchronized List<Trace> listTrace() {
        List<Trace> traceList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TRACE_TABLE + " ORDER BY id DESC", null);
        while (cursor.moveToNext()) {
            Trace trace = cursorToTrace(cursor);
            traceList.add(trace);
        }
        cursor.close();
        db.close();
        return traceList;
    }

    /**
     * Returns the number of rows changed, which is 0 when no trace has that id.
     */
    public synchronized int nameTrace(long traceId, String name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        int affectedRows = db.update(TRACE_TABLE, values, "id=?", new String[]{String.valueOf(traceId)});
        db.close();
        return affectedRows;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d(TAG, "onCreate start...");
        String trace_table = "CREATE TABLE " + TRACE_TABLE + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "name VARCHAR(128)," +
                "start_time BIGINT DEFAULT '-1'," + "stop_time BIGINT DEFAULT '-1'," + "speed FLOAT DEFAULT '-1'," + "distance FLOAT DEFAULT '-1' ," +
                "duration BIGINT DEFAULT '-1'," + "s_address VARCHAR(256)," + "e_address VARCHAR(256)," + "stopped INTEGER DEFAULT '0'" + ")";
        sqLiteDatabase.execSQL(trace_table);
        String loc_table = "CREATE TABLE " + LOC_TABLE + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "trace_id BIGINT," +
                "lat DOUBLE NOT NULL," + "lng DOUBLE NOT NULL," + "time BIGINT NOT NULL," + "speed FLOAT," + "accuracy FLOAT," + "altitude DOUBLE," + "angle FLOAT" + ")";
        sqLiteDatabase.execSQL(loc_table);
        Log.d(TAG, "onCreate stop...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade...");
    }

    /**
     * 根据id查找trace
     */

    public synchronized Trace selectTrace(long id) {
        // Returns null when no row has that id.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TRACE_TABLE + " WHERE id=?", new String[]{String.valueOf(id)});
        Trace trace = null;
        if (cursor.moveToNext()) {
            trace = cursorToTrace(cursor);
        }
        cursor.close();
        db.close();
        return trace;
    }

    /**
     * Writes a trace's closing figures in one update, with stopped stored as 1 or 0.
     */
    public synchronized int updateTrace(long traceId, long stopTime, float speed, float distance, long duration, boolean stopped) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("stop_time", stopTime);
        values.put("speed", speed);
        values.put("distance", distance);
        values.put("duration", duration);
        values.put("stopped", stopped ? 1 : 0);
        int affectedRows = db.update(TRACE_TABLE, values, "id=?", new String[]{String.valueOf(traceId)});
        db.close();
        return affectedRows;
    }

    public synchronized int updateTraceEAddress(long traceId, String eAddress) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("e_address", eAddress);
        int affectedRows = db.update(TRACE_TABLE, values, "id=?", new String[]{String.valueOf(traceId)});
        db.close();
        return affectedRows;
    }

    public synchronized int updateTraceSAddress(long traceId, String sAddress) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("s_address", sAddress);
        int affectedRows = db.update(TRACE_TABLE, values, "id=?", new String[]{String.valueOf(traceId)});
        db.close();
        return affectedRows;
    }

    /**
     * 列出指定traceId的loc list，traceId为-1时列出所有loc
     */

    public synchronized List<TraceLoc> listLoc(long traceId) {
        List<TraceLoc> traceLocList = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        if (traceId == -1) {
            cursor = db.rawQuery("SELECT * FROM " + LOC_TABLE, null);
        } else {
            cursor = db.rawQuery("SELECT * FROM " + LOC_TABLE + " WHERE trace_id=?", new String[]{String.valueOf(traceId)});
        }
        while (cursor.moveToNext()) {
            TraceLoc traceLoc = cursorToLoc(cursor);
            if (traceLoc != null) traceLocList.add(traceLoc);
        }
        cursor.close();
        db.close();
        return traceLocList;
    }

    /**
     * 列出时间范围内的loc list
     */

    public synchronized List<TraceLoc> listLoc(long startTime, long endTime) {
        List<TraceLoc> traceLocList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + LOC_TABLE +
                " WHERE time >= ? AND time <= ?", new String[]{String.valueOf(startTime), String.valueOf(endTime)});
        while (cursor.moveToNext()) {
            TraceLoc traceLoc = cursorToLoc(cursor);
            if (traceLoc != null) traceLocList.add(traceLoc);
        }
        cursor.close();
        db.close();
        return traceLocList;
    }

}
