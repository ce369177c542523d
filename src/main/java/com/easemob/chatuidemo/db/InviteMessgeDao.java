/*
 * Deletes a sender's invite messages from the new_friends_msgs table through its own DbOpenHelper.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class InviteMessgeDao {

    public static final String TABLE_NAME = "new_friends_msgs";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_FROM = "username";
    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_TIME = "time";

    private DbOpenHelper dbHelper;

    public InviteMessgeDao(Context context) {
        dbHelper = new DbOpenHelper(context);
    }

    /**
     * Deletes the invite messages from this user.
     */
    public void deleteMessage(String from) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // The sender is bound through "?" and every row whose username equals it is removed;
            // matching no row is normal. The helper is closed in finally even if the delete
            // throws.
            db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[]{from});
        } finally {
            dbHelper.close();
        }
    }
}
