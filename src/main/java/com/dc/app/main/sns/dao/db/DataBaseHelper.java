/*
 * Opens the SQLite file through OrmLite and manages its one table, MessageData, keyed by Integer
 * ids. The table is created when the file is first made; on a version change it is dropped with
 * all its rows and made again. Callers reach the rows through getMsgDao.
 */
package com.dc.app.main.sns.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dc.app.main.sns.dao.db.table.MessageData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The community's message database, one table. XOpenHelperManager creates it by reflection through
 * its (Context) constructor.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private final static String DB_NAME = "sns_message.db";
    /**
     * Raising this value triggers onUpgrade, which drops and recreates the table.
     */
    private final static int DB_VERSION = 1;

    private Dao<MessageData, Integer> msgDao;

    public DataBaseHelper(Context context) {
        // Null uses the default cursor factory.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The DAO is cached for the life of this helper instance.
     */
    public Dao<MessageData, Integer> getMsgDao() throws SQLException {
        if (msgDao == null) {
            // getDao may throw SQLException, which is passed on to the caller.
            msgDao = getDao(MessageData.class);
        }
        return msgDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, MessageData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // true ignores errors such as a missing table, so the recreate still runs.
            TableUtils.dropTable(connectionSource, MessageData.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
