/*
 * Runs OAIDHelper.getOAID under a series of manufacturer names and checks that the catcher is
 * called exactly once with the expected id or "". The setup makes bindService calls connect to
 * IdService, registers IdProvider under one authority and declares one bind action unbindable.
 * That way one test reaches the service, provider and failure branches.
 */
package com.valvobex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;

import com.selnolix.zw.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OAIDHelperTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Answers a vendor's id service call with "id" plus the transaction code. */
    static class IdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // The reply holds no exception, then the string, e.g. "id3" for transaction code 3.
            reply.writeNoException();
            reply.writeString("id" + code);
            return true;
        }
    }

    /** The vendor id provider: one row whose "value" is the id. */
    public static class IdProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"value"});
            // The id names the authority queried, so the result shows which provider was reached.
            c.addRow(new Object[]{"provided-" + uri.getAuthority()});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void eachVendorBranchCallsCatcherOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Connections arrive straight away inside bindService, until this is switched off for the
        // last case.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("x", "y"), new IdService());
        ShadowContentResolver.registerProviderInternal("com.vivo.vms.IdProvider", new IdProvider());
        shadowOf(app).declareActionUnbindable("com.bun.msa.action.bindto.service");

        assertEquals(Arrays.asList("id1"), lookUp(app, "Huawei"));   // worker thread, service bound
        assertEquals(Arrays.asList("id3"), lookUp(app, "asus"));     // transaction code 3
        assertEquals(Arrays.asList(""), lookUp(app, "ZTE"));         // service not bound
        assertEquals(Arrays.asList("provided-com.vivo.vms.IdProvider"), lookUp(app, "vivo"));
        assertEquals(Arrays.asList(""), lookUp(app, "MEIZU"));       // no provider
        assertEquals(Arrays.asList(""), lookUp(app, "Xiaomi"));      // no id class
        assertEquals(Arrays.asList(""), lookUp(app, "Nokia"));       // unknown vendor
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(false);
        assertEquals(Arrays.asList(""), lookUp(app, "Samsung"));     // bound, but no connection comes in time
    }

    /** The catcher's calls, once the lookup's worker thread, if any, has ended. */
    private static List<String> lookUp(Application app, String manufacturer) throws InterruptedException {
        // The manufacturer chooses the vendor branch the helper takes.
        ShadowBuild.setManufacturer(manufacturer);
        // Synchronized because the catcher may run on the helper's worker thread.
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());
        final List<Thread> on = Collections.synchronizedList(new ArrayList<Thread>());
        OAIDHelper.getOAID(app, new OAIDHelper.OAIDCatcher() {
            @Override
            public void catchOAID(String oaid) {
                got.add(oaid);
                on.add(Thread.currentThread());
            }
        });
        // Waits up to 500 × 20 ms, ten seconds, for the first call, which may come from a worker
        // thread.
        for (int i = 0; i < 500 && got.isEmpty(); i++) Thread.sleep(20);
        // If that call came on another thread, joining it for up to ten more seconds lets any
        // second call land before the list is copied, so a double call would fail the equality
        // check.
        if (!on.isEmpty() && on.get(0) != Thread.currentThread()) on.get(0).join(10000);
        return new ArrayList<>(got);
    }
}
