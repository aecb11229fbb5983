/*
 * Keeps a single static DBHelper, created by init, behind static calls for storing traces and
 * their recorded locations. Every public method except init first calls ensureInit, which throws a
 * RuntimeException while no helper exists. A trace is opened with startTrace, which returns its
 * id. Locations are then added under that id. stopTrace reads those locations back, computes the
 * total distance, duration and average speed, and writes them to the trace row.
 */
package com.dc.trace.core;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TraceDBKit {
    private static final String TAG = "TraceDBKit";
    private static final String DB_NAME = "trace_1.db";
    private static final int DB_VERSION = 1;
    /**
     * Null until init runs; each call to init replaces it with a new helper.
     */
    private static DBHelper dbHelper;

    private static void ensureInit()
    {
        if (dbHelper==null)
        {
            throw new RuntimeException("Call TraceDBKit:init first!");
        }
    }

    public static void addLoc(long traceId, TraceLoc loc) {
        ensureInit();
        dbHelper.addLoc(traceId, loc);
    }

    public static void delLoc(long locId) {
        ensureInit();
        dbHelper.delLoc(locId);
    }

    public static int delTrace(long traceId) {
        ensureInit();
        // Locations are deleted before the trace row and their count is only logged, so the
        // returned value counts trace rows alone.
        int rowLoc = dbHelper.delLocByTraceId(traceId);
        Log.d(TAG, "delTrace, rowLoc:" + rowLoc);
        int rowTrace = dbHelper.delTrace(traceId);
        Log.d(TAG, "delTrace, rowTrace:" + rowTrace);
        return rowTrace;
    }

    public static List<TraceLoc> headLocs(long traceId) {
        ensureInit();
        return dbHelper.headLocs(traceId);
    }

    /**
     * 初始化数据库
     * @param context
     */
    public static void init(Context context) {
        dbHelper = new DBHelper(context, DB_NAME, DB_VERSION);
    }

    public static List<TraceLoc> listLoc(long traceId) {
        ensureInit();
        return dbHelper.listLoc(traceId);
    }

    /**
     * 按步长在时间范围内取最接近各时间点的位置
     */
    public static List<TraceLoc> listLoc(long start, long end, long step) {
        ensureInit();
        List<TraceLoc> filterTrace = new ArrayList<>();
        List<TraceLoc> traceLocList = dbHelper.listLoc(start, end);
        if (traceLocList.size() > 0) {
            // Samples at start, start+step, … up to and including end, and adds one location per
            // sample. For example, with rows at times 0, 900 and 2100 and start 0, end 2000, step
            // 1000, the samples pick 0, 900 and 2100. The same location may be added more than
            // once, and the result is empty when the query finds no rows.
            while (start <= end) {
                TraceLoc nearLoc = traceLocList.get(0);
                for (TraceLoc traceLoc : traceLocList) {
                    // The strict comparison means that, on a tie, the location met earlier in the
                    // list is kept.
                    if (Math.abs(traceLoc.time - start) < Math.abs(nearLoc.time - start)) {
                        nearLoc = traceLoc;
                    }
                }
                filterTrace.add(nearLoc);
                // 下一帧
                start += step;
            }
        }
        return filterTrace;
    }

    public static List<Trace> listTrace() {
        ensureInit();
        return dbHelper.listTrace();
    }

    public static void nameTrace(long traceId, String name) {
        ensureInit();
        dbHelper.nameTrace(traceId, name);
    }

    public static Trace selectTrace(long traceId) {
        ensureInit();
        return dbHelper.selectTrace(traceId);
    }

    /**
     * Synchronized on the class, so concurrent starts and stops run one at a time.
     */
    public static synchronized long startTrace() {
        ensureInit();
        return dbHelper.addTrace();
    }

    public static synchronized void stopTrace(long traceId) {
        ensureInit();
        // An id of -1 is ignored and nothing is written.
        if (traceId != -1)
        {
            float speed = 0.0f;
            float ditance = 0.0f;
            long duration = 0;
            List<TraceLoc> traceLocs = listLoc(traceId);
            // 计算平均速度
            if (traceLocs.size() > 0)
            {
                LatLng lastLoc = null;
                // Sums the straight-line metre distances between neighbouring points, in the order
                // listLoc returns them.
                for (TraceLoc traceLoc : traceLocs)
                {
                    LatLng loc = new LatLng(traceLoc.lat, traceLoc.lng);
                    if (lastLoc != null)
                    {
                        ditance += AMapUtils.calculateLineDistance(lastLoc, loc);
                    }
                    lastLoc = loc;
                }
                if (traceLocs.size() > 1)
                {
                    // Elapsed time from the first point to the last, so it depends on the list
                    // being in time order; a negative result is clamped to 0.
                    duration = traceLocs.get(traceLocs.size() - 1).time - traceLocs.get(0).time;
                    if (duration < 0)
                        duration = 0;
                }
                // Integer division drops the leftover milliseconds, so 1500 m over 299999 ms gives
                // 299 s and about 5.02 m/s; anything under one second gives a speed of 0.
                long seconds = duration / 1000;
                speed = seconds > 0 ? ditance / seconds : 0.0f;
            }
            Log.d(TAG, "stopTrace:" + traceId + ", speed:" + speed + ", ditance:" + ditance + ", duration:" + duration);
            // The current wall-clock time is passed along with the totals and a true flag.
            dbHelper.updateTrace(traceId, System.currentTimeMillis(), speed, ditance, duration, true);
        }
    }

    public static void updateTraceAddress(long traceId, String sAddress, String eAddress) {
        ensureInit();
        // A null argument leaves that stored address unchanged, so either end can be updated
        // alone.
        if (sAddress != null) {
            dbHelper.updateTraceSAddress(traceId, sAddress);
        }
        if (eAddress != null) {
            dbHelper.updateTraceEAddress(traceId, eAddress);
        }
    }
}
