/*
 * Opens the SQLite database through ORMLite, creates the adInfo table on first open and hands out
 * one cached Dao for AdInfo. XOpenHelperManager builds it through the Context constructor and
 * closes it when the last reference is released.
 */
package com.dc.heijian.m.main.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dc.heijian.m.main.push.ad.AdInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBCarNetHelper extends OrmLiteSqliteOpenHelper {

    private final static String DB_NAME = "carnet3.db";  //数据库名字3
    /**
     * Raising this makes onUpgrade run on an existing database, which drops and rebuilds the
     * table.
     */
    private final static int DB_VERSION = 3;   //数据库版本

    public DBCarNetHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private Dao<AdInfo, Integer> adInfoDao;

    /**
     * Built once per helper instance; a helper created after a release builds a new Dao.
     */
    public Dao<AdInfo, Integer> getAdInfoDao() throws SQLException {
        if (adInfoDao == null) {
            adInfoDao = getDao(AdInfo.class);
        }
        return adInfoDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AdInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // An upgrade keeps no ads: the table is dropped, with errors ignored by the true flag,
            // then recreated empty.
            TableUtils.dropTable(connectionSource, AdInfo.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
