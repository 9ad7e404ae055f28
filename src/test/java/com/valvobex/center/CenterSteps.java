package com.valvobex.center;

import android.view.View;

import com.selnolix.zw.AppHost;
import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.psdk.SSPSDKTest;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;


/** Steps the account-center tests share. */
final class CenterSteps {
    /**
     * This is read when the class loads, before hour() can move the default, so reset() can put
     * the run's own zone back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** Starts the app without one-key login, logs in by password and answers the bind prompt "not now". */
    static AppHost login() throws Exception {
        AppHost host = SSPSDKTest.startWithoutOneKey();
        SSPSDKTest.login(host);
        host.click("btn_left");
        return host;
    }

    /** Lets the login throttle's 3 s pass: it counts wall-clock seconds. */
    static void afterThrottle() throws InterruptedException {
        // This is a real sleep. Moving the Robolectric clock would not move the wall clock that
        // the throttle reads.
        Thread.sleep(3000);
    }

    /** Fills in and submits the real-name dialog. */
    static void verify(AppHost host, String name, String idCard) {
        host.type("ssc_et_name", name);
        host.type("ssc_et_id_num", idCard);
        host.click("ssc_btn_id_bind");
    }

    /** A valid ID number of someone who turned that age yesterday. */
    static String id(int age) {
        // Going back one more day than the age makes the birthday already past on any date, so the
        // holder is surely that age.
        String s = "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "001";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
        // The check character is picked by the weighted sum mod 11. For example, a sum of 200
        // gives 200 % 11 = 2, which picks 'X'.
        return s + "10X98765432".charAt(sum % 11);
    }

    /** Local time becomes about hour:30 through the default time zone, which the app's clock readings use. */
    static void hour(int hour) {
        // off is how far ahead of UTC hour:30 lies, taken mod one day. Say it is 03:00 UTC and
        // hour is 12: then off = 45000000 - 10800000 = 34200000, which is 9.5 h.
        long day = 86400000L, off = Math.floorMod(hour * 3600000L + 1800000L - System.currentTimeMillis() % day, day);
        // Offsets over half a day are turned negative, keeping the zone within ±12 h. 9.5 h
        // becomes 570 min, and so GMT+09:30.
        int min = (int) ((off > day / 2 ? off - day : off) / 60000);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", min < 0 ? "-" : "+", Math.abs(min) / 60, Math.abs(min) % 60)));
    }

    static void reset() throws Exception {
        TimeZone.setDefault(ZONE);
        AppHost.reset();
    }

    static UserBean user() {
        return DBHelper.getInstance().getLastLoginUser();
    }

    static String js() {
        return String.join("\n", AppHost.jsCalls());
    }

    /** How many windows hold a view with this id name. */
    static int windowsWith(AppHost host, String idName) {
        // Ids are looked up by name, because the tests do not compile against the app's R class.
        int id = host.app.getResources().getIdentifier(idName, "id", host.app.getPackageName()), n = 0;
        for (View root : AppHost.windows()) if (root.findViewById(id) != null) n++;
        return n;
    }
}
