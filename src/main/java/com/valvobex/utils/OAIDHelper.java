/*
 * Looks up the device's advertising identifier (OAID) by matching the upper-cased manufacturer
 * name to one of several vendor-specific sources, and hands the result to an OAIDCatcher. Meizu,
 * Nubia, Vivo and Xiaomi/Blackshark are read inline through content providers or reflection, so
 * for them the catcher runs on the caller's thread. The other listed vendors bind a system service
 * on a new thread and call the catcher there. Those bind lookups share one static
 * ServiceConnection and one single-slot queue, and follow the same steps: bindService, poll for
 * the binder, write the interface token and arguments into a Parcel, transact, read the string
 * reply, then recycle, report and unbind. Most caught failures leave the reported value as the
 * empty string.
 */
package com.valvobex.utils;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class OAIDHelper {

    /**
     * Entries are matched against the upper-cased Build.MANUFACTURER and looked up on a worker
     * thread. Each entry needs a branch in getIDFromNewThread, or the catcher is never called.
     */
    private static final String[] manufacturers = new String[]{
            "HUAWEI", "OPPO", "REALME", "ONEPLUS", "SAMSUNG", "LENOVO", "MOTOLORA", "ASUS",
            "ZTE", "FERRMEOS", "SSUI"
    };

    /**
     * Upper bound on how long a worker thread blocks waiting for the binder; a lookup whose
     * service never connects reports "" after about this many seconds.
     */
    private static final int BIND_TIMEOUT_SECONDS = 5;

    /**
     * Capacity 1 hands the binder from the connection callback to the worker thread waiting in
     * poll(), which gives up after BIND_TIMEOUT_SECONDS.
     */
    private static LinkedBlockingQueue<IBinder> linkedBlockingQueue = new LinkedBlockingQueue<>(1);
    /**
     * One instance serves every bind-based lookup and is passed to both bindService and
     * unbindService. onServiceConnected only forwards the binder into the queue, and put blocks
     * while the single slot is already full.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                // If the thread is interrupted while waiting to enqueue, the binder is dropped and
                // no lookup receives it from here.
                linkedBlockingQueue.put(binder);
            } catch (InterruptedException e) {
            }
        }

        // Disconnects are ignored; a lookup that already holds the binder sees its transact fail,
        // and its catch turns that into "".
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Receives the identifier, or "" when none was obtained. The value can also be null where a
     * source returns null. Depending on the vendor, it is called on the caller's thread or on a
     * background thread.
     */
    public interface OAIDCatcher {
        void catchOAID(String oaid);
    }

    /**
     * Chooses the source from Build.MANUFACTURER upper-cased, so "Xiaomi" matches "XIAOMI". Names
     * in the manufacturers array are handed to a worker thread and this method returns at once.
     * The four inline sources run on the caller's thread and may block it. Any other name gets ""
     * immediately.
     */
    public static void getOAID(final Context context, final OAIDCatcher catcher) {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        Log.d("DevicesIDsHelper", "manufacturer = " + manufacturer);
        // The list check comes first, so a name that appeared both in the list and in a later
        // branch would take the threaded path.
        if (Arrays.asList(manufacturers).contains(manufacturer)) {
            getIDFromNewThread(context, manufacturer, catcher);
        } else if ("MEIZU".equals(manufacturer)) {
            catcher.catchOAID(getOAIDFromMeizu(context));
        } else if ("NUBIA".equals(manufacturer)) {
            catcher.catchOAID(getOAIDFromNubia(context));
        } else if ("VIVO".equals(manufacturer)) {
            catcher.catchOAID(getOAIDFromVivo(context));
        } else if ("XIAOMI".equals(manufacturer) || "BLACKSHARK".equals(manufacturer)) {
            catcher.catchOAID(getOAIDFromMI(context));
        } else {
            catcher.catchOAID("");
        }
    }

    private static void getIDFromNewThread(final Context context, final String manufacturer, final OAIDCatcher catcher) {
        // The bind-based lookups wait in poll() until onServiceConnected runs. That callback is
        // delivered on the main thread, so they must not run there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("HUAWEI".equals(manufacturer)) {
                    getOAIDFromHW(context, catcher);
                } else if ("OPPO".equals(manufacturer) || "REALME".equals(manufacturer) || "ONEPLUS".equals(manufacturer)) {
                    getOAIDFromOppo(context, catcher);
                } else if ("SAMSUNG".equals(manufacturer)) {
                    getOAIDFromSamsung(context, catcher);
                } else if ("LENOVO".equals(manufacturer) || "MOTOLORA".equals(manufacturer)) {
                    getOAIDFromLenovo(context, catcher);
                } else if ("ASUS".equals(manufacturer)) {
                    getOAIDFromASUS(context, catcher);
                } else if ("ZTE".equals(manufacturer) || "FERRMEOS".equals(manufacturer) || isFreeMeOS() || "SSUI".equals(manufacturer) || isSSUIOS()) {
                    getOAIDFromZTE(context, catcher);
                }
            }
        }).start();

    }

    /**
     * Reads the ro.build.freeme.label system property by calling the hidden
     * SystemProperties.get(key, default) through reflection. The receiver argument is ignored
     * because get is static. Any reflection failure leaves the label empty and yields false; the
     * result is true only when the label equals FREEMEOS, ignoring case.
     */
    private static boolean isFreeMeOS() {
        String sysFreeMeLabel = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("get", String.class, String.class);
            sysFreeMeLabel = (String) mtd.invoke(clz, "ro.build.freeme.label", "unknown");
        } catch (Exception e) {
        }
        return !TextUtils.isEmpty(sysFreeMeLabel) && sysFreeMeLabel.equalsIgnoreCase("FREEMEOS");
    }

    private static boolean isSSUIOS() {
        String sysSSUI = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("get", String.class, String.class);
            sysSSUI = (String) mtd.invoke(clz, "ro.ssui.product", "unknown");
        } catch (Exception e) {
        }
        // Unlike isFreeMeOS, any non-empty value other than the "unknown" default counts, so the
        // mere presence of ro.ssui.product makes this true.
        return !TextUtils.isEmpty(sysSSUI) && !sysSSUI.equalsIgnoreCase("unknown");
    }

    /**
     * Binds the Huawei ID service and makes one transaction with code 1 that carries only the
     * interface token.
     */
    private static void getOAIDFromHW(Context context, OAIDCatcher catcher) {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        // If binding fails, the catcher still gets "" in the else branch.
        boolean binded = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        String oaid = "";
        if (binded) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Waits until onServiceConnected queues the binder; with none in time the binder is
                // null, the call throws and the catcher gets "".
                IBinder binder = linkedBlockingQueue.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                binder.transact(1, data, reply, 0);
                // readException rethrows a failure that the service wrote into the reply, so a
                // failed remote call ends in the catch with oaid still "".
                reply.readException();
                oaid = reply.readString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, in this order: the parcels go back to the pool,
                // the catcher is given the result, and then the shared connection is released.
                data.recycle();
                reply.recycle();
                catcher.catchOAID(oaid);
                context.unbindService(serviceConnection);
            }
        } else {
            catcher.catchOAID(oaid);
        }
    }

    /**
     * Instantiates the hidden IdProviderImpl through reflection and calls its getOAID(Context). If
     * the class or method is absent, or the call throws, the result stays "". No binding is
     * involved, so this runs on the caller's thread.
     */
    private static String getOAIDFromMI(Context context) {
        String oaid = "";
        try {
            Class<?> idProviderClass = Class.forName("com.android.id.impl.IdProviderImpl");
            Object oaidImpl = idProviderClass.newInstance();
            Method getOAID = idProviderClass.getMethod("getOAID", Context.class);
            oaid = (String) getOAID.invoke(oaidImpl, context);
        } catch (Exception e) {
        }

        return oaid;
    }

    /**
     * Unlike the other bind lookups, the request also carries the caller's package name, the SHA-1
     * of its first signing certificate as lowercase hex, and the literal "OUID".
     */
    private static void getOAIDFromOppo(Context context, OAIDCatcher catcher) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
        boolean binded = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        String oaid = "";
        if (binded) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                // Only the first signer is hashed.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                byte[] bytes = MessageDigest.getInstance("SHA1").digest(packageInfo.signatures[0].toByteArray());
                StringBuilder sha1 = new StringBuilder();
                for (byte b : bytes) {
                    // b & 255 widens the signed byte to 0..255, and | 256 sets bit 8, so
                    // toHexString always gives three digits; substring(1, 3) keeps the last two,
                    // with a leading zero where needed. For example, 0x0A gives "10a" and then
                    // "0a", and -1 gives 511, "1ff" and then "ff".
                    sha1.append(Integer.toHexString(b & 255 | 256).substring(1, 3));
                }
                IBinder binder = linkedBlockingQueue.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                data.writeInterfaceToken("com.heytap.openid.IOpenID");
                data.writeString(context.getPackageName());
                data.writeString(sha1.toString());
                data.writeString("OUID");
                binder.transact(1, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
                catcher.catchOAID(oaid);
                context.unbindService(serviceConnection);
            }
        } else {
            catcher.catchOAID(oaid);
        }
    }

    /**
     * Queries the Vivo identifier provider for the OAID row and takes the "value" column of the
     * first row; a null cursor or no rows gives "". Exceptions from the query or the cursor are
     * not caught here and propagate to getOAID's caller.
     */
    private static String getOAIDFromVivo(Context context) {
        String oaid = "";
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            oaid = cursor.getString(cursor.getColumnIndex("value"));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return oaid;
    }

    /**
     * Same cursor handling as the Vivo lookup, but the provider root is queried with "oaid" as the
     * selection argument, and the row is read after moveToFirst.
     */
    private static String getOAIDFromMeizu(Context context) {
        String oaid = "";
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
        if (cursor != null && cursor.moveToFirst()) {
            oaid = cursor.getString(cursor.getColumnIndex("value"));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return oaid;
    }

    /**
     * Binds the Samsung device-ID service by explicit class name and makes a code-1 transaction
     * that carries only the interface token.
     */
    private static void getOAIDFromSamsung(Context context, OAIDCatcher catcher) {
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        boolean binded = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        String oaid = "";
        if (binded) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                IBinder binder = linkedBlockingQueue.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
                catcher.catchOAID(oaid);
                context.unbindService(serviceConnection);
            }
        } else {
            catcher.catchOAID(oaid);
        }
    }

    /**
     * Same exchange as the Samsung lookup, made against the ZUI device-ID service;
     * getIDFromNewThread routes both LENOVO and MOTOLORA here.
     */
    private static void getOAIDFromLenovo(Context context, OAIDCatcher catcher) {
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        boolean binded = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        String oaid = "";
        if (binded) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                IBinder binder = linkedBlockingQueue.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                binder.transact(1, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
                catcher.catchOAID(oaid);
                context.unbindService(serviceConnection);
            }
        } else {
            catcher.catchOAID(oaid);
        }
    }

    /**
     * Calls the provider's getOAID method through a ContentProviderClient and accepts the "id"
     * extra only when the bundle's "code" is 0; a missing code defaults to -1 and is rejected. A
     * null client or bundle throws inside the try and leaves "", and the "id" extra itself may be
     * null.
     */
    private static String getOAIDFromNubia(Context context) {
        String oaid = "";
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireContentProviderClient(Uri.parse("content://cn.nubia.identity/identity"));
            Bundle bundle = client.call("getOAID", null, null);
            if (bundle.getInt("code", -1) == 0) {
                oaid = bundle.getString("id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (client != null) {
                // close() exists only from API 24 (N); older releases free the client with
                // release() instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close();
                } else {
                    client.release();
                }
            }
        }
        return oaid;
    }

    /**
     * Binds the ASUS supplementary DID service with an explicit action and component, and
     * transacts with code 3 rather than 1, carrying only the interface token.
     */
    private static void getOAIDFromASUS(Context context, OAIDCatcher catcher) {
        Intent intent = new Intent();
        intent.setAction("com.asus.msa.action.ACCESS_DID");
        intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        boolean binded = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        String oaid = "";
        if (binded) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                IBinder binder = linkedBlockingQueue.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                binder.transact(3, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
                catcher.catchOAID(oaid);
                context.unbindService(serviceConnection);
            }
        } else {
            catcher.catchOAID(oaid);
        }
    }

    /**
     * Serves ZTE, FERRMEOS and SSUI. The intent carries the caller's package name as an extra, and
     * the code-3 transaction carries only the interface token.
     */
    private static void getOAIDFromZTE(Context context, OAIDCatcher catcher) {
        Intent intent = new Intent();
        intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
        intent.setAction("com.bun.msa.action.bindto.service");
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
        boolean binded = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        String oaid = "";
        if (binded) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                IBinder binder = linkedBlockingQueue.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                binder.transact(3, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
                catcher.catchOAID(oaid);
                context.unbindService(serviceConnection);
            }
        } else {
            catcher.catchOAID(oaid);
        }
    }
}
