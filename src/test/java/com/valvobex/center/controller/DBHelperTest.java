/*
 * Exercises the DBHelper singleton on Robolectric's application. saveUser inserts or updates by
 * user id, and lists come back with the latest last login first. A delete clears a row instead of
 * removing it, and init moves a database left under the external files directory into the app's
 * database path. tearDown destroys the singleton and resets AppHost, so each test must call init
 * itself.
 */
package com.valvobex.center.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.selnolix.zw.AppHost;
import com.valvobex.center.bean.UserBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        DBHelper.getInstance().destroy();
        AppHost.reset();
    }

    /**
     * Sets only id, token, name and last login; every other field keeps its UserBean default,
     * which the partial update below relies on.
     */
    private static UserBean user(long id, String token, String name, long lastLogin) {
        UserBean u = new UserBean();
        u.setUId(id);
        u.setToken(token);
        u.setUName(name);
        u.setLastLoginTime(lastLogin);
        return u;
    }

    @Test
    public void saveUpdateDeleteAndOrder() {
        DBHelper db = DBHelper.getInstance();
        db.init(app);
        UserBean a = user(1, "ta", "alice", 100);
        a.setAge(20);
        a.setPhone("13800000001");
        a.setThird(true);
        a.setLoginedTime(7);
        db.saveUser(a);
        db.saveUser(user(2, "tb", "bob", 300));
        db.saveUser(user(3, "tc", "carol", 200));
        // Last login times 100, 300 and 200 make bob the latest and give the order bob, carol,
        // alice.
        assertEquals("bob", db.getLastLoginUser().getUName());
        assertEquals("[bob, carol, alice]", names(db));

        // An update writes only what is set: no name, age -1 and login time 0 keep the stored values.
        UserBean partial = user(1, "ta2", "", 0);
        partial.setLoginedTime(50);
        db.saveUser(partial);
        UserBean stored = db.getUserById(1);
        assertEquals("ta2", stored.getToken());
        assertEquals("alice", stored.getUName());
        assertEquals("13800000001", stored.getPhone());
        assertEquals(20, stored.getAge());
        assertEquals(100, stored.getLastLoginTime());
        assertFalse(stored.isThird());
        // saveUser did not write the logined time of 50, so the stored 7 stays; only
        // updateLoginedTime changes it, and it reports one row.
        assertEquals(7, stored.getLoginedTime());
        stored.setLoginedTime(50);
        assertEquals(1, db.updateLoginedTime(stored));
        assertEquals(50, db.getUserById(1).getLoginedTime());
        db.saveUser(user(1, null, null, 400));
        // Last login 400 now beats bob's 300, so alice moves to the front.
        assertEquals("[alice, bob, carol]", names(db));

        // A deleted account keeps its row, cleared, and drops out of the lists.
        db.deleteUser(db.getUserById(2));
        assertEquals("[alice, carol]", names(db));
        UserBean deleted = db.getUserById(2);
        // Token and name are emptied to "" but the last login time of 300 is kept.
        assertEquals("", deleted.getToken());
        assertEquals("", deleted.getUName());
        assertEquals(300, deleted.getLastLoginTime());
        db.deleteUser(db.getUserById(1));
        db.deleteUser(db.getUserById(3));
        // With every row deleted both lookups return null, not an empty list, so names is only
        // called while a user remains.
        assertNull(db.getAllUsers());
        assertNull(db.getLastLoginUser());
    }

    private static String names(DBHelper db) {
        StringBuilder sb = new StringBuilder();
        for (UserBean u : db.getAllUsers()) sb.append(sb.length() > 0 ? ", " : "").append(u.getUName());
        return "[" + sb + "]";
    }

    @Test
    public void legacyDatabaseMovesFromExternalStorage() throws Exception {
        File legacy = new File(new File(app.getExternalFilesDir(null), "S3SDK"), "YXC.db");
        legacy.getParentFile().mkdirs();
        DBHelper.getInstance().init(app);
        DBHelper.getInstance().saveUser(user(5, "t5", "old", 10));
        // Closing the database first lets its file be renamed to the external path.
        DBHelper.getInstance().destroy();
        File local = app.getDatabasePath("YXC.db");
        assertTrue(local.renameTo(legacy));
        // The local journal is removed so nothing of the old local database is left at the local
        // path.
        new File(local.getPath() + "-journal").delete();
        // An empty -wal file next to the external database checks that init removes it along with
        // the database.
        new File(legacy.getPath() + "-wal").createNewFile();

        DBHelper.getInstance().init(app);
        assertEquals("old", DBHelper.getInstance().getUserById(5).getUName());
        assertFalse(legacy.exists());
        assertFalse(new File(legacy.getPath() + "-wal").exists());
        DBHelper.getInstance().destroy();

        // A local copy already there is kept; the external one is left alone.
        SQLiteDatabase.openOrCreateDatabase(legacy, null).close();
        DBHelper.getInstance().init(app);
        assertEquals("old", DBHelper.getInstance().getUserById(5).getUName());
        assertTrue(legacy.exists());
    }
}
