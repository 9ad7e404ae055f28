package com.selnolix.zw;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start command's host (not a test: surefire does not pick it up). Starts the package whose
 * test_config is on the classpath at its launcher, then takes lines from standard input:
 * callXxx {json}, type ID TEXT, click ID, back, wait SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppHost host = AppHost.start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class));
        if (host.webView == null) host.waitSeconds(2); // a splash launcher opens the game activity after it
        System.out.println("loaded: " + host.webView.getUrl());
        print(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 3);
            try {
                if (words[0].startsWith("call")) {
                    System.out.println("result: " + host.call(words[0], words.length > 1 ? line.trim().substring(words[0].length() + 1) : "{}"));
                } else if (words[0].equals("type")) {
                    host.type(words[1], words.length > 2 ? words[2] : "");
                } else if (words[0].equals("click")) {
                    host.click(words[1]);
                } else if (words[0].equals("back")) {
                    host.back();
                } else if (words[0].equals("wait")) {
                    host.waitSeconds(Double.parseDouble(words[1]));
                } else if (!words[0].isEmpty()) {
                    System.out.println("unknown: " + line);
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            print(host);
        }
    }

    private static void print(AppHost host) {
        for (String change : host.changes()) System.out.println(change);
        System.out.flush();
    }
}
