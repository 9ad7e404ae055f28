/*
 * Stores the accounts that have logged in on this device in one SQLite table named user, reached
 * through a lazily created process-wide instance. init must run first: it picks the database file
 * name from device info, moves an older copy of the file from external app storage into the app
 * databases directory when only that copy exists, and builds the open helper that every other
 * method goes through. Reads map each row onto a UserBean by looking up the names in
 * UserBean.USER_COLUMNS, and writes fill ContentValues from the same array. That array's order
 * therefore ties the queries, the writes and the table schema together. destroy closes the helper
 * and drops the shared instance, so the next getInstance call starts fresh and needs init again.
 */
package com.valvobex.center.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.center.bean.UserBean;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库辅助类
 *
 */
public class DBHelper {

    private static final String TAG = "DBHelper";
    /**
     * Folder under the external files directory where an older copy of the database may sit.
     */
    private static final String DB_DIR_NAME = "S3SDK";
    /**
     * Fallback base name, with ".db" appended, used when device info has no non-empty SSC_NAME.
     */
    private static final String DB_FILE_NAME = "YXC";

    /**
     * Shared instance, created by getInstance and cleared by destroy.
     */
    private static DBHelper mHelper;
    /**
     * Created in init and used by every query and write; before init or after destroy, the
     * resulting failure happens inside each method's try block, so the method returns null or 0.
     */
    private DBOpenHelper mHolder;

    public static synchronized DBHelper getInstance() {
        if (mHelper == null) {
            mHelper = new DBHelper();
        }
        return mHelper;
    }

    public void init(Context context) {
        ArrayMap<String, String> devInfo = SDKUtils.getDevInfo(context);
        // A non-empty SSC_NAME value "abc" gives the file abc.db; a missing or empty value falls
        // back to DB_FILE_NAME.
        String dbName = !devInfo.containsKey("SSC_NAME") || TextUtils.isEmpty(devInfo.get("SSC_NAME")) ? DB_FILE_NAME :
                devInfo.get("SSC_NAME");
        File dbFile = context.getDatabasePath(dbName + ".db");
        File parent = dbFile.getParentFile();
        // The target directory is created when missing, so that both the copy in moveDatabase and
        // SQLite can create files there.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Older location: <external files dir>/S3SDK/<name>.db.
        File legacyFile = new File(new File(context.getExternalFilesDir(null), DB_DIR_NAME), dbName + ".db");
        // Moves only when the app-directory file does not exist yet, so an existing database is
        // never overwritten, and after a successful move the check no longer fires.
        if (!dbFile.exists() && legacyFile.exists()) {
            moveDatabase(legacyFile, dbFile);
        }
        SDKLogger.d(TAG, "goto app databases dir openOrCreateDatabase ");
        // The absolute path makes SQLiteOpenHelper open exactly this file; the database itself is
        // opened on the first getReadableDatabase or getWritableDatabase call.
        mHolder = new DBOpenHelper(context, dbFile.getAbsolutePath());
    }

    /**
     * Copies the main file and each SQLite side file (rollback journal, WAL, shared memory) byte
     * for byte in 8 KB chunks, then deletes the sources. If any copy fails, every destination file
     * is removed and the sources are kept, so the next init sees no target file and tries again.
     */
    private static void moveDatabase(File from, File to) {
        String[] suffixes = new String[]{"", "-journal", "-wal", "-shm"};
        for (String suffix : suffixes) {
            File src = new File(from.getPath() + suffix);
            // Side files are often absent, so a missing one is skipped instead of counting as a
            // failure.
            if (!src.exists()) {
                continue;
            }
            File dst = new File(to.getPath() + suffix);
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                SDKLogger.e(TAG, "moveDatabase exception: " + e.getLocalizedMessage());
                // Also removes files already copied for earlier suffixes, so a database is never
                // left half moved with, say, the main file but not its WAL.
                for (String s : suffixes) {
                    new File(to.getPath() + s).delete();
                }
                return;
            }
        }
        // Reached only when every existing file copied without error; the results of delete are
        // not checked.
        for (String suffix : suffixes) {
            new File(from.getPath() + suffix).delete();
        }
    }

    /**
     * 获取所有曾经登陆过的用户
     */
    public List<UserBean> getAllUsers() {
        // Returns null, not an empty list, both when no row matches and when the query fails.
        List<UserBean> infos = null;
        Cursor c = null;
        try {
            StringBuilder sql = new StringBuilder();
            // Keeps rows whose USER_COLUMNS[1] is not the empty string, newest USER_COLUMNS[9]
            // first. Rows blanked by deleteUser drop out, while a NULL value still passes, because
            // IS NOT treats NULL as unequal to ''.
            sql.append("SELECT").append(" * ").append("FROM").append(" user ")
                    .append("WHERE").append(" ")//token
                    .append(UserBean.USER_COLUMNS[1])
                    .append(" IS NOT '' ")       //wherecause
                    .append("ORDER BY")
                    .append(" ").append(UserBean.USER_COLUMNS[9])
                    .append(" DESC");
            c = mHolder.getReadableDatabase().rawQuery(sql.toString(), null);

            // A count above zero means moveToFirst lands on a row, so the loop reads at least one.
            if (c != null && c.getCount() > 0) {
                infos = new ArrayList<>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    UserBean userInfo = new UserBean();
                    // Columns are looked up by name, so the column order that SELECT * returns
                    // does not matter.
                    userInfo.setUId(c.getLong(c.getColumnIndex(UserBean.USER_COLUMNS[0])));
                    userInfo.setToken(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[1])));
                    userInfo.setUName(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[2])));
                    userInfo.setPwd(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[3])));
                    userInfo.setNickName(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[4])));
                    userInfo.setPhone(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[5])));
                    userInfo.setAge(c.getInt(c.getColumnIndex(UserBean.USER_COLUMNS[6])));
                    userInfo.setImageUrl(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[7])));
                    // Stored as integer 0 or 1; any value other than 1 reads as false.
                    userInfo.setThird(c.getInt(c.getColumnIndex(UserBean.USER_COLUMNS[8])) == 1);
                    userInfo.setLastLoginTime(c.getLong(c.getColumnIndex(UserBean.USER_COLUMNS[9])));
                    userInfo.setLoginedTime(c.getInt(c.getColumnIndex(UserBean.USER_COLUMNS[10])));
                    infos.add(userInfo);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            SDKLogger.e(TAG, "getAllUsers exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            // Drops the rows already read, so a partial list is never returned.
            infos = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return infos;
    }

    /**
     * 查询UserBean
     */
    public UserBean getUserById(long id) {
        // Looks up by the key column alone, with no token filter, so a user emptied by deleteUser
        // still comes back, with empty strings and the kept login times; returns null when no row
        // matches or the query fails.
        UserBean info = null;
        Cursor c = null;
        try {
            c = mHolder.getReadableDatabase().query("user",
                    UserBean.USER_COLUMNS,
                    UserBean.USER_COLUMNS[0] + "=?",
                    new String[]{Long.toString(id)}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                info = new UserBean();
                info.setUId(c.getLong(c.getColumnIndex(UserBean.USER_COLUMNS[0])));
                info.setToken(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[1])));
                info.setUName(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[2])));
                info.setPwd(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[3])));
                info.setNickName(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[4])));
                info.setPhone(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[5])));
                info.setAge(c.getInt(c.getColumnIndex(UserBean.USER_COLUMNS[6])));
                info.setImageUrl(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[7])));
                info.setThird(c.getInt(c.getColumnIndex(UserBean.USER_COLUMNS[8]))
                        == 1);
                info.setLastLoginTime(c.getLong(c.getColumnIndex(UserBean.USER_COLUMNS[9])));
                info.setLoginedTime(c.getInt(c.getColumnIndex(UserBean.USER_COLUMNS[10])));
            }
        } catch (Exception e) {
            SDKLogger.e(TAG, "getUserById exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            info = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return info;
    }

    /**
     * 保存用户
     */
    public long saveUser(UserBean userInfo) {
        // Upsert keyed on uid: returns the number of rows updated when a row exists, the new row
        // id from insert otherwise (-1 if SQLite rejects the insert), and 0 for null input or an
        // exception thrown before a result is set.
        long result = 0;
        if (userInfo == null) {
            return result;
        }
        Cursor c = null;
        try {
            // Only the key column is fetched, because the cursor serves just to test whether the
            // row exists.
            c = mHolder.getReadableDatabase().query("user",
                    new String[]{
                            UserBean.USER_COLUMNS[0],
                    },
                    UserBean.USER_COLUMNS[0] + "=?",
                    new String[]{Long.toString(userInfo.getUId())}, null, null, null);

            ContentValues values = new ContentValues();

            // On update, only fields that carry a value are written, so a partial bean does not
            // blank stored data. For example, a bean with only token and last-login time set
            // writes those plus age (if 0 or more) and the third flag, and keeps the stored name
            // and password. USER_COLUMNS[10] is never written here.
            if (c != null && c.getCount() > 0) {
                if (userInfo.getUId() > 0) {
                    values.put(UserBean.USER_COLUMNS[0], userInfo.getUId());
                }
                if (!TextUtils.isEmpty(userInfo.getToken())) {
                    values.put(UserBean.USER_COLUMNS[1], userInfo.getToken());
                }
                if (!TextUtils.isEmpty(userInfo.getUName())) {
                    values.put(UserBean.USER_COLUMNS[2], userInfo.getUName());
                }
                if (!TextUtils.isEmpty(userInfo.getPwd())) {
                    values.put(UserBean.USER_COLUMNS[3], userInfo.getPwd());
                }
                if (!TextUtils.isEmpty(userInfo.getNickName())) {
                    values.put(UserBean.USER_COLUMNS[4], userInfo.getNickName());
                }
                if (!TextUtils.isEmpty(userInfo.getPhone())) {
                    values.put(UserBean.USER_COLUMNS[5], userInfo.getPhone());
                }
                // Only a negative age counts as unset; 0 is written.
                if (userInfo.getAge() >= 0) {
                    values.put(UserBean.USER_COLUMNS[6], userInfo.getAge());
                }
                if (!TextUtils.isEmpty(userInfo.getImageUrl())) {
                    values.put(UserBean.USER_COLUMNS[7], userInfo.getImageUrl());
                }
                // Always written, so updating with a bean whose flag is false clears a stored
                // true.
                if (userInfo.isThird()) {
                    values.put(UserBean.USER_COLUMNS[8], 1);
                } else {
                    values.put(UserBean.USER_COLUMNS[8], 0);
                }
                // A zero or negative last-login time keeps the stored value.
                if (userInfo.getLastLoginTime() > 0) {
                    values.put(UserBean.USER_COLUMNS[9], userInfo
                            .getLastLoginTime());
                }
                result = mHolder.getWritableDatabase().update("user", values,
                        UserBean.USER_COLUMNS[0] + "=?",
                        new String[]{Long.toString(userInfo.getUId())});
                SDKLogger.d(TAG, userInfo.toString() + " update result: " + result);
            } else {
                // On insert, every column is written exactly as the bean holds it, including null
                // strings and zero numbers.
                values.put(UserBean.USER_COLUMNS[0], userInfo.getUId());
                values.put(UserBean.USER_COLUMNS[1], userInfo.getToken());
                values.put(UserBean.USER_COLUMNS[2], userInfo.getUName());
                values.put(UserBean.USER_COLUMNS[3], userInfo.getPwd());
                values.put(UserBean.USER_COLUMNS[4], userInfo.getNickName());
                values.put(UserBean.USER_COLUMNS[5], userInfo.getPhone());
                values.put(UserBean.USER_COLUMNS[6], userInfo.getAge());
                values.put(UserBean.USER_COLUMNS[7], userInfo.getImageUrl());
                values.put(UserBean.USER_COLUMNS[8], userInfo.isThird() ? 1 : 0);
                values.put(UserBean.USER_COLUMNS[9], userInfo
                        .getLastLoginTime());
                values.put(UserBean.USER_COLUMNS[10], userInfo
                        .getLoginedTime());
                // insert reports failure by returning -1 instead of throwing.
                result = mHolder.getWritableDatabase().insert("user", null,
                        values);
                SDKLogger.d(TAG, userInfo.toString() + " insert result: " + result);
            }
        } catch (Exception e) {
            SDKLogger.e(TAG, "saveUser exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * 更新UserBean模型
     */
    public int updateLoginedTime(UserBean userInfo) {
        // Writes only USER_COLUMNS[10] for the bean's uid and returns the number of rows changed.
        // The result is 0 when no such row exists (nothing is inserted), when the input is null,
        // or on error.
        int result = 0;
        if (userInfo == null) {
            return result;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(UserBean.USER_COLUMNS[10], userInfo.getLoginedTime());
            result = mHolder.getWritableDatabase().update("user", values,
                    UserBean.USER_COLUMNS[0] + "=?",
                    new String[]{Long.toString(userInfo.getUId())});
            SDKLogger.d(TAG, "updateLoginedTime " + userInfo.getLoginedTime() + " result: " + result);
        } catch (Exception e) {
            SDKLogger.e(TAG, "updateLoginedTime exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 清空用户信息，保留登录时间
     */
    public int deleteUser(UserBean userInfo) {
        // Keeps the row but empties it: the strings become empty and age and the third flag become
        // 0. Key, last-login time and logged-in count come from the bean, so a bean holding
        // defaults overwrites the stored times. The empty token hides the row from getAllUsers and
        // getLastLoginUser.
        int result = 0;
        if (userInfo == null) {
            return result;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(UserBean.USER_COLUMNS[0], userInfo.getUId());
            values.put(UserBean.USER_COLUMNS[1], "");
            values.put(UserBean.USER_COLUMNS[2], ""); // 这是清空了用户名和密码的情况
            values.put(UserBean.USER_COLUMNS[3], "");
            values.put(UserBean.USER_COLUMNS[4], "");
            values.put(UserBean.USER_COLUMNS[5], "");
            values.put(UserBean.USER_COLUMNS[6], 0);
            values.put(UserBean.USER_COLUMNS[7], "");
            values.put(UserBean.USER_COLUMNS[8], 0);
            values.put(UserBean.USER_COLUMNS[9], userInfo
                    .getLastLoginTime());
            values.put(UserBean.USER_COLUMNS[10], userInfo
                    .getLoginedTime());
            result = mHolder.getWritableDatabase().update("user", values,
                    UserBean.USER_COLUMNS[0] + "=?",
                    new String[]{Long.toString(userInfo.getUId())});
            SDKLogger.d(TAG, "deleteUser result: " + result);
        } catch (Exception e) {
            SDKLogger.e(TAG, "deleteUser exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        // Logs again after the try, including when the update failed and the result is still 0.
        SDKLogger.d(TAG, userInfo.toString() + " deleteUser result: " + result);
        return result;
    }

    /**
     * 获取最后一次登陆的用户
     */
    public UserBean getLastLoginUser() {
        // Same filter and ordering as getAllUsers, cut to one row: the non-empty-token row with
        // the largest USER_COLUMNS[9], or null when there is none or the query fails.
        UserBean info = null;
        Cursor c = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT")
                    .append(" * ")
                    .append("FROM")
                    .append(" user ")
                    .append("WHERE")
                    .append(" ")
                    .append(UserBean.USER_COLUMNS[1])
                    .append(" IS NOT '' ")       //wherecause
                    .append("ORDER BY ")
                    .append(UserBean.USER_COLUMNS[9])
                    .append(" DESC ")
                    .append("LIMIT")
                    .append(" 1");
            c = mHolder.getReadableDatabase().rawQuery(sql.toString(), null);
            if (c != null && c.getCount() > 0) {
                // Created only after the count check; with at least one row, moveToFirst succeeds
                // and every field is filled.
                info = new UserBean();
                if (c.moveToFirst()) {
                    info.setUId(c.getLong(c.getColumnIndex(UserBean.USER_COLUMNS[0])));
                    info.setToken(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[1])));
                    info.setUName(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[2])));
                    info.setPwd(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[3])));
                    info.setNickName(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[4])));
                    info.setPhone(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[5])));
                    info.setAge(c.getInt(c.getColumnIndex(UserBean.USER_COLUMNS[6])));
                    info.setImageUrl(c.getString(c.getColumnIndex(UserBean.USER_COLUMNS[7])));
                    info.setThird(c.getInt(c.getColumnIndex(UserBean.USER_COLUMNS[8])) == 1);
                    info.setLastLoginTime(c.getLong(c.getColumnIndex(UserBean.USER_COLUMNS[9])));
                    info.setLoginedTime(c.getInt(c.getColumnIndex(UserBean.USER_COLUMNS[10])));
                }
            }
        } catch (Exception e) {
            SDKLogger.e(TAG, "getLastLoginUser exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            info = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return info;
    }

    /**
     * 销毁DBHelper
     */
    public void destroy() {
        // The DBHelper object that callers still hold stays reachable, but with mHolder null its
        // methods fail inside their try blocks and return null or 0; getInstance will build a new
        // instance that needs init.
        if (mHolder != null) {
            mHolder.close();
        }
        mHolder = null;
        mHelper = null;
    }

    /**
     * Inner subclass of SQLiteOpenHelper that defines the single user table at version 1.
     */
    class DBOpenHelper extends SQLiteOpenHelper {
        private static final int DB_VERSION = 1;
        /**
         * Must match the literal "user" that the outer class's queries use.
         */
        private static final String TABLE_USERS_NAME = "user";

        public DBOpenHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the file has no schema yet. The column order follows the USER_COLUMNS
            // indexes used by the reads and writes, so a new column needs this statement, the
            // array and an onUpgrade step for existing files to change together.
            db.execSQL("create table if not exists "
                    + TABLE_USERS_NAME + " ("
                    + UserBean.USER_COLUMNS[0] + " Long primary key, "
                    + UserBean.USER_COLUMNS[1] + " varchar(100), "
                    + UserBean.USER_COLUMNS[2] + " varchar(100), "
                    + UserBean.USER_COLUMNS[3] + " varchar(100), "
                    + UserBean.USER_COLUMNS[4] + " varchar(100), "
                    + UserBean.USER_COLUMNS[5] + " varchar(100), "
                    + UserBean.USER_COLUMNS[6] + " integer"
                    + ", " + UserBean.USER_COLUMNS[7] + " text, "
                    + UserBean.USER_COLUMNS[8] + " integer, "
                    + UserBean.USER_COLUMNS[9] + " Long, "
                    + UserBean.USER_COLUMNS[10] + " integer"
                    + ")");
        }

        /**
         * Empty, so raising DB_VERSION without adding steps here leaves existing tables unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
