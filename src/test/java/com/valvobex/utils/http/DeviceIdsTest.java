/*
 * Sets each device identifier through Robolectric shadows, then sends the same role report twice
 * through the page bridge: once with an IMEI and once without. It then reads the two reports
 * GameServer kept, in call order. The checks cover which source feeds each field and the random id
 * used when no IMEI is present.
 */
package com.valvobex.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.selnolix.zw.AppHost;
import com.yx.sanhai.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    private static final String ROLE = "{\"dataType\":1,\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"甲\","
            + "\"roleLevel\":1,\"partyName\":\"\",\"balance\":\"0\",\"vipLevel\":0,\"roleCTime\":1700000000}";

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void requestsCarryDeviceIds() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        TelephonyManager phone = host.app.getSystemService(TelephonyManager.class);
        // The IMEI set here is expected in both the idfa and deviceId fields of the first report.
        shadowOf(phone).setDeviceId("860000000000001");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf(host.app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        ShadowBuild.setModel("M2011K2C");
        ShadowBuild.setVersionRelease("11");

        host.call("callSelectServerExtraData", ROLE);
        // Clearing the IMEI between the two calls is what makes the second report take the
        // fallback path.
        shadowOf(phone).setDeviceId(null);
        host.call("callSelectServerExtraData", ROLE);

        JSONObject imei = GameServer.roleReports().get(0), none = GameServer.roleReports().get(1);
        assertEquals("860000000000001", imei.getString("idfa"));
        assertEquals("860000000000001", imei.getString("deviceId"));
        assertEquals("a1b2c3d4", imei.getString("androidId"));
        assertEquals("02:11:22:33:44:55", imei.getString("macAddress"));
        assertEquals("M2011K2C", imei.getString("model"));
        // The release field is the Android version with the prefix AND, so 11 becomes AND11.
        assertEquals("AND11", imei.getString("release"));
        // no IMEI and no OAID found: the pseudo id stands in
        assertEquals("", none.getString("idfa"));
        // The fallback deviceId must have the lowercase UUID shape: 8-4-4-4-12 hex digits.
        assertTrue(none.getString("deviceId").matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
    }
}
