// Stores the chat contacts in the chat's local database.
package com.talvalor.officetwo.hx.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvalor.officetwo.hx.chatuidemo.domain.User;

import java.util.List;

/**
 * 联系人表
 */
public class UserDao {

	static final String TABLE_NAME = "users";
	static final String COLUMN_NAME_ID = "username";
	static final String COLUMN_NAME_NICK = "nick";
	static final String COLUMN_NAME_AVATAR = "avatar";

	private final DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存联系人列表：替换表中原有的联系人
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and inserts run in one transaction: if any step throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, so the old list stays
		// whole.
		db.beginTransaction();
		try {
			// Clearing first makes the table hold exactly the given list; an empty list leaves it
			// empty.
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_AVATAR, user.getAvatar());
				// replace, not insert: two Users with the same username leave one row, the later
				// one.
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
