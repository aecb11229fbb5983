/*
 * Maps one message row of the table "MessageData" for ORMLite. Column names sit as constants in
 * the nested interface, so the field annotations and DBManager's query builders use the same
 * strings. The database assigns dbId on insert; the other fields are copied in by DBManager.
 */
package com.dc.app.main.sns.dao.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息
 *
 */

@DatabaseTable(tableName = "MessageData")
public class MessageData {

	/**
	 * Changing one of these names changes the schema column and every query that filters or
	 * updates by it.
	 */
	public interface MessageDataColumns {

		/**
		 * 自增长
		 */
		String dbId = "_id";
		/**
		 * 消息标题
		 */
		String title = "title";
		/**
		 * topicId
		 */
		String topicId = "topic_id";
		/**
		 * 是否已读
		 */
		String isRead = "read";
		String category = "category";
		String commentId = "comment_id";
		String createdTime = "created_time";
		String messageType = "message_type";
		String userId = "user_id";
		String id = "id";

		/**
		 * 扩展1
		 */
		String extend1 = "extend1";
		/**
		 * 扩展2
		 */
		String extend2 = "extend2";

	}

	/**
	 * Generated by the database on create; DBManager's range queries filter on it and getMaxRowId
	 * returns it.
	 */
	@DatabaseField(columnName = MessageDataColumns.dbId, generatedId = true)
	public int dbId;

	@DatabaseField(columnName = MessageDataColumns.title)
	public String title;

	@DatabaseField(columnName = MessageDataColumns.topicId)
	public String topicId;

	/**
	 * DBManager's insert and update never set extend1 or extend2, so rows written there leave them
	 * null.
	 */
	@DatabaseField(columnName = MessageDataColumns.extend1)
	public String extend1;

	@DatabaseField(columnName = MessageDataColumns.extend2)
	public String extend2;

	@DatabaseField(columnName = MessageDataColumns.isRead)
	public boolean isRead;

	@DatabaseField(columnName = MessageDataColumns.category)
	public String category;

	@DatabaseField(columnName = MessageDataColumns.commentId)
	public String commentId;

	@DatabaseField(columnName = MessageDataColumns.createdTime)
	public String createdTime;

	@DatabaseField(columnName = MessageDataColumns.messageType)
	public String messageType;

	/**
	 * The Java name differs from the constant name userId, though both refer to the column
	 * "user_id".
	 */
	@DatabaseField(columnName = MessageDataColumns.userId)
	public String user_id;

	/**
	 * Separate from the generated dbId; DBManager copies it from the item but never queries by it.
	 */
	@DatabaseField(columnName = MessageDataColumns.id)
	public String id;

}
