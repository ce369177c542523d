/*
 * Replaces the users table with a contact list of username and nick pairs, through its own
 * DbOpenHelper.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.User;

import java.util.List;

public class UserDao {

    public static final String TABLE_NAME = "users";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";

    private DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new DbOpenHelper(context);
    }

    /**
     * Replaces the stored contacts with this list.
     */
    public void saveContactList(List<User> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete and all inserts share one transaction. If any write throws before
        // setTransactionSuccessful, the old list stays. An empty list leaves the table empty.
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME, null, null);
            for (User user : contactList) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME_ID, user.getUsername());
                values.put(COLUMN_NAME_NICK, user.getNick());
                // username is the primary key, so replace keeps the last of any duplicate
                // usernames.
                db.replace(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbHelper.close();
        }
    }
}
