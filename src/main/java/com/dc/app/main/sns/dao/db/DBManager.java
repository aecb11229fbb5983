/*
 * Stores and reads message rows in one local table through an ORMLite DAO taken from a shared
 * helper manager. Every public method that touches the database gets the helper lazily through
 * getHelper and hands it back in its finally block, so the helper is held only for the length of
 * one call. SQL errors are printed and reported as -1, null or an empty list rather than thrown.
 * One instance is shared through getInstance and keeps the context from the first call.
 */
package com.dc.app.main.sns.dao.db;

import android.content.Context;

import com.dc.app.main.sns.dao.db.table.MessageData;
import com.dc.app.main.sns.entity.MessageItem;
import com.dc.heijian.m.main.push.db.XOpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static DBManager instance = null;

	private DBManager(Context context) {
		this.context = context;
	}

	private Context context;

	/**
	 * Non-null only between a getHelper call and the releaseHelper in the same method's finally
	 * block.
	 */
	private DataBaseHelper dbHelper = null;

	/**
	 * Fetches the helper on first use within a call, so each DAO access after a release gets a
	 * fresh one from the manager.
	 */
	private DataBaseHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = XOpenHelperManager.getHelper(context,
					DataBaseHelper.class);
		}
		return dbHelper;
	}

	private void releaseHelper() {
		if (dbHelper != null) {
			XOpenHelperManager.releaseHelper(DataBaseHelper.class);
			dbHelper = null;
		}
	}

	/**
	 * Locking on the class keeps two threads from both seeing null and building two instances.
	 */
	public static DBManager getInstance(Context context) {
		synchronized (DBManager.class) {
			if (instance == null)
				instance = new DBManager(context);
			return instance;
		}
	}

	/**
	 * Builds a row from the item's fields. The nine moderation and review types listed below
	 * always insert a new row, so several rows may share a topicId. Any other type overwrites the
	 * rows with the same topicId through updateMessage, or inserts when none exist. Returns 0 for
	 * a null item, the DAO's row count, or -1 on SQLException.
	 */
	public int addMessage(MessageItem msgItem) {
		if (msgItem == null)
			return 0;
		MessageData msgData = new MessageData();
		msgData.title = msgItem.msg;
		msgData.topicId = msgItem.topicId;
		msgData.category = msgItem.category;
		msgData.commentId = msgItem.commentId;
		msgData.createdTime = msgItem.time;
		msgData.messageType = msgItem.messageType;
		msgData.user_id = msgItem.userId;
		msgData.isRead = msgItem.isRead;
		msgData.id = msgItem.id;
		try {
			Dao<MessageData, Integer> dao = null;
			dao = getHelper().getMsgDao();
			if (msgData.messageType.equals("INTERDICTION_TOPIC")
					|| msgData.messageType.equals("INTERDICTION_COMMENT")
					|| msgData.messageType.equals("INTERDICTION_REPORT")
					|| msgItem.messageType.equals("EXAMINE_FAIL")
					|| msgItem.messageType.equals("TOPIC_CLOSE")
					|| msgItem.messageType.equals("TOPIC_REPORT_CLOSE")
					|| msgItem.messageType.equals("EXAMINE_SUCCESS")
					|| msgItem.messageType.equals("TOPIC_RECOVERY")
					|| msgItem.messageType.equals("TOPIC_RECOMMEND")) {
				int result = dao.create(msgData);
				return result;
			} else {
				QueryBuilder<MessageData, Integer> builder = dao
						.queryBuilder();
				builder.where().eq(MessageData.MessageDataColumns.topicId,
						msgData.topicId);
				List<MessageData> list = builder.query();
				// updateMessage releases the helper in its own finally, so the release at the end
				// of this method then finds dbHelper null and does nothing.
				if (list.size() > 0) {
					int result = updateMessage(msgItem);
					return result;
				} else {
					int result = dao.create(msgData);
					return result;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			releaseHelper();
		}
		return -1;
	}

	/**
	 * Matches on topic id alone, so rows of every user with that topic are deleted; returns the
	 * count removed or -1.
	 */
	public int deleteMsg(String topid_id) {
		try {
			DeleteBuilder<MessageData, Integer> builder = null;
			builder = getHelper().getMsgDao().deleteBuilder();
			builder.where()
					.eq(MessageData.MessageDataColumns.topicId, topid_id);
			int result = builder.delete();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			releaseHelper();
		}
		return -1;
	}

	/**
	 * Reads all of the user's rows (dbId at least 0), newest createdTime first, and returns the
	 * first row's dbId. That is the row with the greatest createdTime, not necessarily the largest
	 * dbId: rows dbId 3 at time "2" and dbId 5 at time "1" give 3. Returns -1 when the user has no
	 * rows.
	 */
	public long getMaxRowId(String user_id) {
		List<MessageData> arrayList = getMessages(0, false, user_id);
		if (arrayList != null && (!arrayList.isEmpty())) {
			return arrayList.get(0).dbId;
		}
		return -1L;
	}

	/**
	 * Returns the user's rows with dbId between start and end inclusive. Returns
	 * null on any failure.
	 */
	public List<MessageData> getMessages(int start, int end,
			boolean ascend, String user_id) {
		try {
			QueryBuilder<MessageData, Integer> builder = getHelper()
					.getMsgDao().queryBuilder();

			// createdTime is a String column, so this sorts by text, not by number.
			builder.orderBy(MessageData.MessageDataColumns.createdTime, ascend);
			builder.where()
					.le(MessageData.MessageDataColumns.dbId, end).and()
					.ge(MessageData.MessageDataColumns.dbId, start).and()
					.eq(MessageData.MessageDataColumns.userId, user_id);
			List<MessageData> list = builder.query();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			return null;
		} finally {
			releaseHelper();
		}
		return null;
	}

	/**
	 * Matches on topicId only and sets every other mapped column except dbId and the two extend
	 * columns from the item, so rows of other users with the same topic are rewritten too. Returns
	 * the rows changed, 0 for a null item, or -1 on SQLException.
	 */
	public int updateMessage(MessageItem item) {
		if (item == null)
			return 0;
		try {
			UpdateBuilder<MessageData, Integer> builder = null;
			builder = getHelper().getMsgDao().updateBuilder();
			builder.updateColumnValue(MessageData.MessageDataColumns.isRead,
					item.isRead);
			builder.updateColumnValue(MessageData.MessageDataColumns.title,
					item.msg);
			builder.updateColumnValue(MessageData.MessageDataColumns.category,
					item.category);
			builder.updateColumnValue(
					MessageData.MessageDataColumns.commentId, item.commentId);
			builder.updateColumnValue(
					MessageData.MessageDataColumns.createdTime, item.time);
			builder.updateColumnValue(
					MessageData.MessageDataColumns.messageType,
					item.messageType);
			builder.updateColumnValue(MessageData.MessageDataColumns.userId,
					item.userId);
			builder.updateColumnValue(MessageData.MessageDataColumns.id,
					item.id);
			builder.where()
					.eq(MessageData.MessageDataColumns.topicId, item.topicId);
			int result = builder.update();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			releaseHelper();
		}
		return -1;
	}

	/**
	 * Returns the user's rows with dbId of at least minNumber, sorted by createdTime. Unlike the
	 * range overload, a failure returns the empty list made at the start instead of null, so
	 * callers can iterate without a null check.
	 */
	public List<MessageData> getMessages(int minNumber, boolean ascend,
			String user_id) {
		List<MessageData> list = new ArrayList<MessageData>();
		try {
			QueryBuilder<MessageData, Integer> builder = getHelper()
					.getMsgDao().queryBuilder();
			builder.orderBy(MessageData.MessageDataColumns.createdTime, ascend);
			builder.where().ge(MessageData.MessageDataColumns.dbId, minNumber)
					.and()
					.eq(MessageData.MessageDataColumns.userId, user_id);
			list = builder.query();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			return list;
		} finally {
			releaseHelper();
		}
		return list;
	}

}
