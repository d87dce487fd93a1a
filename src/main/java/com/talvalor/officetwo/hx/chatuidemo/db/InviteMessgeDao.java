// Stores the chat's invitation (new friend) messages in the chat's local database.
package com.talvalor.officetwo.hx.chatuidemo.db;

import android.content.Context;

/**
 * 邀请消息表
 */
public class InviteMessgeDao {

	/**
	 * These names are package-private so DbOpenHelper builds the table from the same strings.
	 */
	static final String TABLE_NAME = "new_friends_msgs";
	static final String COLUMN_NAME_ID = "id";
	static final String COLUMN_NAME_FROM = "username";
	static final String COLUMN_NAME_REASON = "reason";
	static final String COLUMN_NAME_STATUS = "status";
	static final String COLUMN_NAME_TIME = "time";

	private final DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 删除来自 from 的邀请消息 (a null from matches none)
	 */
	public void deleteMessage(String from) {
		if (from == null) {
			return;
		}
		// from is bound as a ? argument, so its text is matched literally, and every row from that
		// user is removed.
		dbHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
	}
}
