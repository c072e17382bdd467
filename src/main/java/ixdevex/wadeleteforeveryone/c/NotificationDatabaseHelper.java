/*
 * Stores captured notifications and a small flag table in an SQLite database managed by
 * SQLiteOpenHelper. insertNotification adds a row and may trim the oldest. loadNotifications reads
 * rows back newest first, filtered by title and limited by AppUtils settings.
 * loadNotificationGroups builds one summary per title with a row count and the latest text and
 * time. The column order fixed in onCreate is what the index-based cursor reads rely on. The
 * applicationCriticalInfo table holds Toggle rows keyed by level, written by insertApplicationInfo
 * and updateProVersion and read by loadApplicationInfo.
 */
package ixdevex.wadeleteforeveryone.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ixdevex.wadeleteforeveryone.models.ContactInfo;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;
import ixdevex.wadeleteforeveryone.models.Toggle;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationDatabaseHelper extends SQLiteOpenHelper {

    public NotificationDatabaseHelper(Context context) {
        // Database version 1. Raising it runs onUpgrade, which drops both tables, so all stored
        // history is lost.
        super(context, "wa_notifications", null, 1);
    }

    public long countNotifications(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts every history row, including the titles that the load methods exclude.
        return DatabaseUtils.queryNumEntries(db, "waNotificationHistory");
    }

    /**
     * The Toggle level becomes the primary key id. Inserting a level that already exists fails,
     * and SQLiteDatabase.insert reports that by returning -1 instead of throwing.
     */
    public long insertApplicationInfo(Toggle applicationInfo) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", applicationInfo.getLevel());
        // The boolean is stored as 1 or 0. loadApplicationInfo turns it back into a boolean with
        // getInt(1) > 0.
        contentValues.put("isProVersion", applicationInfo.isEnabled());
        long result = sqLiteDatabase.insert("applicationCriticalInfo", null, contentValues);
        return result;
    }

    public long insertNotification(NotificationInfo notificationInfo, Context context) {
        SQLiteDatabase mSQLiteDatabase = this.getWritableDatabase();
        ContentValues mContentValues = new ContentValues();
        // Each value here is read back from the same column index in loadNotifications. For
        // example, getTitle goes into notificationTitle (index 2) and comes back through
        // setTitle. Changing one side without the other breaks the round trip.
        mContentValues.put("notificationPackageName", notificationInfo.getPackageName());
        mContentValues.put("notificationTitle", notificationInfo.getTitle());
        mContentValues.put("notificationDescription", notificationInfo.getText());
        mContentValues.put("notificationId", notificationInfo.getNotificationId());
        mContentValues.put("notificationTimeStamp", notificationInfo.getPostTime());
        mContentValues.put("notificationSmallIcon", notificationInfo.getSmallIcon());
        mContentValues.put("notificationSeenStatus", notificationInfo.getStatus());
        long result = mSQLiteDatabase.insert("waNotificationHistory", null, mContentValues);
        // The count is taken after the insert, so it includes the new row.
        long count = DatabaseUtils.queryNumEntries(mSQLiteDatabase, "waNotificationHistory");
        // drop the oldest row once the history grows past its cap
        if (!AppUtils.isLatestNotificationEnabled(context) && (int) count > 99999) {
            // Removes the row with the smallest id.
            String sql = "DELETE FROM waNotificationHistory WHERE id = (SELECT MIN(id) FROM waNotificationHistory);";
            mSQLiteDatabase.execSQL(sql);
        }
        return result;
    }

    public List<Toggle> loadApplicationInfo(int level) {
        List<Toggle> infoList = new ArrayList<>();
        // level is an int, so only digits are joined into the query text.
        String selectQuery = "SELECT * FROM applicationCriticalInfo WHERE id=" + level;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Toggle info = new Toggle();
                // Columns 0 and 1 follow the applicationCriticalInfo definition in onCreate: id,
                // then isProVersion.
                info.setLevel(cursor.getInt(0));
                info.setEnabled(cursor.getInt(1) > 0);
                infoList.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return infoList;
    }

    /**
     * Rows titled "WhatsApp" are always excluded. The value
     * com.ixdevex.wadeleteforeveryone.all selects every other title. limit stays null (no
     * limit) only when latest mode is on and the maximum is 9999. In every other case the maximum
     * becomes the limit.
     */
    public List<NotificationInfo> loadNotifications(Context context, String contactName) {
        List<NotificationInfo> notificationInfoList = new ArrayList<>();
        String selection;
        String[] selectionArguments;
        String limit = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // For example, with latest mode off, a maximum of 50 and contact "Ann", the query keeps
        // rows titled exactly "Ann" and returns the newest 50. With latest mode on and a maximum
        // of 9999, the same call returns all of Ann's rows.
        int max_notifications = AppUtils.getMaxNotifications(context);
        if (AppUtils.isLatestNotificationEnabled(context)) {
            if (max_notifications != 9999) {
                if (!contactName.equals("com.ixdevex.wadeleteforeveryone.all")) {
                    selection = "notificationTitle != ? AND notificationTitle =?";
                    selectionArguments = new String[]{"WhatsApp", contactName};
                    limit = String.valueOf(max_notifications);
                } else {
                    selection = "notificationTitle != ?";
                    selectionArguments = new String[]{"WhatsApp"};
                    limit = String.valueOf(max_notifications);
                }
            } else {
                if (contactName.equals("com.ixdevex.wadeleteforeveryone.all")) {
                    selection = "notificationTitle != ?";
                    selectionArguments = new String[]{"WhatsApp"};
                } else {
                    selection = "notificationTitle != ? AND notificationTitle =?";
                    selectionArguments = new String[]{"WhatsApp", contactName};
                }
            }
        } else {
            if (!contactName.equals("com.ixdevex.wadeleteforeveryone.all")) {
                selection = "notificationTitle != ? AND notificationTitle =?";
                selectionArguments = new String[]{"WhatsApp", contactName};
                limit = String.valueOf(max_notifications);
            } else {
                selection = "notificationTitle != ?";
                selectionArguments = new String[]{"WhatsApp"};
                limit = String.valueOf(max_notifications);
            }
        }
        // Passing null for the columns returns them in table order, which the getX(index) reads
        // below depend on. The timestamp column is TEXT, so ordering compares strings: "900" sorts
        // above "1000", and stamps only sort by time when they have equal length.
        Cursor cursor = db.query(false, "waNotificationHistory", null, selection,
                selectionArguments, null, null, "notificationTimeStamp DESC", limit);
        if (cursor.moveToFirst()) {
            do {
                NotificationInfo info = new NotificationInfo();
                // Indices 0 to 7 map to id, package name, title, description, id, time stamp,
                // small icon and seen status, the order defined in onCreate.
                info.setRowId(cursor.getInt(0));
                info.setPackageName(cursor.getString(1));
                info.setTitle(cursor.getString(2));
                info.setText(cursor.getString(3));
                info.setNotificationId(cursor.getString(4));
                info.setPostTime(cursor.getString(5));
                info.setSmallIcon(cursor.getString(6));
                info.setStatus(cursor.getString(7));
                notificationInfoList.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notificationInfoList;
    }

    public void deleteNotificationsByTitle(String contactName) {
        // Deletes only rows whose title matches contactName exactly. The flag table is not
        // touched.
        this.getReadableDatabase().delete("waNotificationHistory", "notificationTitle=?",
                new String[]{contactName});
    }

    public void updateProVersion(boolean isProVersion) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String selection = "id = ?";
        // Only the row with id 1 is updated. If no such row exists, nothing changes and the
        // affected-row count is ignored.
        String[] args = {String.valueOf(1)};
        ContentValues cv = new ContentValues();
        cv.put("isProVersion", isProVersion);
        sqLiteDatabase.update("applicationCriticalInfo", cv, selection, args);
    }

    public void deleteAllNotifications() {
        // Removes every notification row but leaves applicationCriticalInfo intact.
        this.getReadableDatabase().delete("waNotificationHistory", null, null);
    }

    public List<ContactInfo> loadNotificationGroups() {
        SQLiteDatabase mSQLiteDatabase = this.getReadableDatabase();
        // The distinct query, grouped by title, yields one row per title other than the excluded
        // one. For each title, the loop runs two more queries, so N titles cost 2N + 1 queries.
        Cursor cursor = mSQLiteDatabase.query(true,
                "waNotificationHistory",
                new String[]{"notificationTitle"},
                "notificationTitle != ?",
                new String[]{"WhatsApp"},
                "notificationTitle",
                null,
                "notificationTimeStamp DESC", null);
        List<ContactInfo> notificationGroups = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ContactInfo info = new ContactInfo();
                info.setTitle(cursor.getString(0));
                long count = DatabaseUtils.queryNumEntries(mSQLiteDatabase,
                        "waNotificationHistory",
                        "notificationTitle=?",
                        new String[]{cursor.getString(0)});
                // The subtitle carries the row count as a string, for example "12" for a title
                // with twelve stored notifications.
                info.setSubtitle(String.valueOf(count));
                // The limit of "1" with descending time order means the loop below runs at most
                // once. The body gets the latest description and the footer gets that row's
                // timestamp string.
                Cursor c = mSQLiteDatabase.query(false,
                        "waNotificationHistory",
                        new String[]{"notificationDescription", "notificationTimeStamp"},
                        "notificationTitle = ?",
                        new String[]{cursor.getString(0)},
                        null,
                        null,
                        "notificationTimeStamp DESC",
                        "1");
                if (c.moveToFirst()) {
                    do {
                        info.setBody(c.getString(0));
                        info.setFooter(c.getString(1));
                    } while (c.moveToNext());
                }
                c.close();
                notificationGroups.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notificationGroups;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This column order defines the cursor indices used in loadNotifications. Reordering or
        // inserting columns here shifts every index read there.
        String CREATE_NOTIFICATION_HISTORY_TABLE = "CREATE TABLE waNotificationHistory" +
                "(id INTEGER PRIMARY KEY DEFAULT 1," +
                "notificationPackageName TEXT," +
                "notificationTitle TEXT," +
                "notificationDescription TEXT," +
                "notificationId TEXT," +
                "notificationTimeStamp TEXT," +
                "notificationSmallIcon TEXT," +
                "notificationSeenStatus TEXT)";
        String CREATE_APPLICATION_INFO_TABLE = "CREATE TABLE applicationCriticalInfo" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT,isProVersion BOOLEAN)";

        sqLiteDatabase.execSQL(CREATE_NOTIFICATION_HISTORY_TABLE);
        sqLiteDatabase.execSQL(CREATE_APPLICATION_INFO_TABLE);
        AppUtils.logEvent("DatabaseHandler", "Message", "Database created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate rebuilds them, so an upgrade discards all stored
        // notifications and flags.
        db.execSQL("DROP TABLE IF EXISTS waNotificationHistory");
        db.execSQL("DROP TABLE IF EXISTS applicationCriticalInfo");
        onCreate(db);
    }
}
