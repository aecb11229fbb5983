/*
 * Reads and writes ad rows in the adInfo table through a shared ORMLite helper obtained from
 * XOpenHelperManager. Each public method takes the helper lazily with getDbHelper, runs one query,
 * insert, update or raw delete, and releases the helper in its finally block, so the helper is
 * held only for that call. Callers get ads that are live right now for a given location and
 * status. SQL errors are printed and turned into -1, null or an empty list rather than thrown.
 */
package com.dc.heijian.m.main.push.ad;

import android.content.Context;

import com.dc.heijian.m.main.push.db.DBCarNetHelper;
import com.dc.heijian.m.main.push.db.XOpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdDaoImp {

    /**
     * Cached helper, non-null only between getDbHelper and releaseDbHelper; nested calls inside
     * one public method reuse it instead of taking a second reference.
     */
    private DBCarNetHelper dbHelper;
    private Context context;

    public AdDaoImp(Context context) {
        this.context = context;
    }

    /**
     * Asks XOpenHelperManager only when no helper is held, so its instance count rises once per
     * held reference, not once per call.
     */
    private DBCarNetHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = XOpenHelperManager.getHelper(context, DBCarNetHelper.class);
        }
        return dbHelper;
    }

    /**
     * Uses the same zero-padded, largest-unit-first pattern as the stored start and end times, so
     * comparing the two as plain text orders them by time.
     */
    private static String formatCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 释放资源
     */
    private void releaseDbHelper() {
        // The null check makes this a no-op when a nested call has already released the helper;
        // each real release lowers XOpenHelperManager's count by one, and at zero it closes the
        // database.
        if (dbHelper != null) {
            XOpenHelperManager.releaseHelper(DBCarNetHelper.class);
            dbHelper = null;
        }
    }

    /**
     * 添加一个广告信息
     */
    public long addAdInfo(AdInfo bannerInfo) {
        try {
            QueryBuilder<AdInfo, Integer> queryBuilder = getDbHelper().getAdInfoDao().queryBuilder();
            // Rows with the same ad id come back highest gId first, so if duplicates exist the
            // newest local row is the one updated.
            queryBuilder.orderBy(AdInfo.$.gId, false);
            Where<AdInfo, Integer> where = queryBuilder.where();
            where.eq(AdInfo.$.id, bannerInfo.id);
            List<AdInfo> dbData = where.query();

            //当从数据库中查询得到数据为空时，进行执行插入操作
            //不为空时，进行更新操作
            if (dbData != null && dbData.size() > 0) {
                // Copies the stored gId so the where clause in updateAdInfo targets that row.
                // updateAdInfo releases the shared helper in its own finally, so this method's
                // finally then finds dbHelper null and skips its release.
                bannerInfo.gId = dbData.get(0).gId;
                updateAdInfo(bannerInfo);
                // The update path returns the local gId; the insert path returns whatever
                // insertAdInfo returns, which is the row count from create or -1.
                return bannerInfo.gId;
            } else {
                int i = insertAdInfo(bannerInfo);
                return i;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        } finally {
            releaseDbHelper();
        }
    }

    /**
     * 清除所有非预览信息
     */
    public void delAll() {
        // Rows whose status is NULL are also kept, because in SQL a != comparison with NULL is
        // never true.
        String sql = "delete from adInfo where status!='" + "PREVIEW"+"'";
        try {
            getDbHelper().getAdInfoDao().executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            releaseDbHelper();
        }
    }

    /**
     * 清除启动页广告信息
     */
    public void delStartPage() {
        // Removes start-page ads whatever their status, preview ones included.
        String sql = "delete from adInfo where location='" + "START_PAGE"+"'";
        try {
            getDbHelper().getAdInfoDao().executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            releaseDbHelper();
        }
    }

    /**
     * 获取所有正常的广告信息
     */
    public List<AdInfo> getBanners() {
        String nowTime = formatCurrentTime();
        List<AdInfo> dbData = null;
        try {
            QueryBuilder<AdInfo, Integer> queryBuilder = getDbHelper().getAdInfoDao().queryBuilder();
            // Latest start time first. The where clause keeps rows with startTime <= now <=
            // endTime, both bounds inclusive and compared as text, in status ACTIVE or PREVIEW.
            queryBuilder.orderBy(AdInfo.$.startTime, false);
            Where<AdInfo, Integer> where = queryBuilder.where();
            dbData = where
                .le(AdInfo.$.startTime, nowTime)
                .and()
                .ge(AdInfo.$.endTime, nowTime)
                .and()
                .in(AdInfo.$.status, "ACTIVE", "PREVIEW")
                .and()
                .eq(AdInfo.$.location, "BANNER_PAGE")
                .query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            releaseDbHelper();
        }
        // Gives callers an empty list instead of null when the query fails.
        return dbData == null ? new ArrayList<>() : dbData;
    }

    /**
     * 获取启动页广告信息
     */
    public AdInfo getStartpage() {
        String nowTime = formatCurrentTime();
        List<AdInfo> dbData = null;
        try {
            QueryBuilder<AdInfo, Integer> queryBuilder = getDbHelper().getAdInfoDao().queryBuilder();
            // Highest gId first, so among several live start-page ads the most recently inserted
            // one is returned.
            queryBuilder.orderBy(AdInfo.$.gId, false);
            Where<AdInfo, Integer> where = queryBuilder.where();
            dbData = where
                .le(AdInfo.$.startTime, nowTime)
                .and()
                .ge(AdInfo.$.endTime, nowTime)
                .and()
                .in(AdInfo.$.status, "ACTIVE", "PREVIEW")
                .and()
                .eq(AdInfo.$.location, "START_PAGE")
                .query();

            if (dbData != null && dbData.size() > 0) {
                return dbData.get(0);
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            releaseDbHelper();
        }
    }

    /**
     * 插入一个广告信息
     */
    public int insertAdInfo(AdInfo bannerInfo) {
        // A null ad returns 0, the same as nothing written, without opening the database.
        if (bannerInfo == null) {
            return 0;
        }

        try {
            Dao<AdInfo, Integer> favoriteDao = getDbHelper().getAdInfoDao();
            // create stores the generated key into bannerInfo.gId and returns the number of rows
            // added.
            return favoriteDao.create(bannerInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        } finally {
            releaseDbHelper();
        }
    }

    /**
     * 更新一个广告信息
     */
    public int updateAdInfo(AdInfo item) {
        if (item == null) {
            return 0;
        }
        try {
            UpdateBuilder<AdInfo, Integer> updateBuilder = getDbHelper().getAdInfoDao().updateBuilder();
            // Every column except gId is overwritten, null fields included, so an AdInfo with some
            // fields left null clears those columns.
            updateBuilder.updateColumnValue(AdInfo.$.id, item.id);
            updateBuilder.updateColumnValue(AdInfo.$.title, item.title);
            updateBuilder.updateColumnValue(AdInfo.$.startTime, item.startTime);
            updateBuilder.updateColumnValue(AdInfo.$.endTime, item.endTime);
            updateBuilder.updateColumnValue(AdInfo.$.status, item.status);
            updateBuilder.updateColumnValue(AdInfo.$.displayTime, item.displayTime);
            updateBuilder.updateColumnValue(AdInfo.$.location, item.location);
            updateBuilder.updateColumnValue(AdInfo.$.adUrl, item.adUrl);
            updateBuilder.updateColumnValue(AdInfo.$.describe, item.describe);
            updateBuilder.updateColumnValue(AdInfo.$.downloadUrl, item.downloadUrl);
            updateBuilder.updateColumnValue(AdInfo.$.updateDate, item.updateDate);
            updateBuilder.updateColumnValue(AdInfo.$.serAdInfoTag, item.serAdInfoTag);
            // Matches on the local gId, not the ad id, so item.gId must come from a stored row, as
            // addAdInfo sets it.
            Where<AdInfo, Integer> where = updateBuilder.where();
            where.eq(AdInfo.$.gId, item.gId);
            // Number of rows changed: 0 when no row has that gId, -1 after an SQL error.
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        } finally {
            releaseDbHelper();
        }
    }
}
