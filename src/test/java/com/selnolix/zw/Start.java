package com.selnolix.zw;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import gameserver.GameServer;

/**
 * The start command's host (not a test: surefire does not pick it up). Starts the package whose
 * test_config is on the classpath at its launcher, the stand-in server's settings taken from the
 * property gameserver.settings (name=value lines), then takes lines from standard input:
 * callXxx {json}, type ID TEXT, click ID [N], drag ID DX DY, link URL, back, wait SECONDS; it ends when
 * the app ends its process.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Each line is name=value, and the value is everything after the first '=', so it may
        // itself hold '='. A line with no '=' throws before the loop reaches the launcher.
        for (String setting : System.getProperty("gameserver.settings", "").split("\n")) {
            if (setting.isEmpty()) continue;
            // getField only finds public fields, and set(null, …) works only on static ones.
            Field field = GameServer.class.getField(setting.substring(0, setting.indexOf('=')));
            String value = setting.substring(setting.indexOf('=') + 1);
            // Only double, int and String fields can be set. A field of any other type makes set
            // throw.
            field.set(null, field.getType() == double.class ? Double.valueOf(value) : field.getType() == int.class ? Integer.valueOf(value) : value);
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is read from the manifest, so the same host starts whichever
        // package is on the classpath.
        AppHost host = AppHost.start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class));
        if (host.webView == null) host.waitSeconds(2); // a splash launcher opens the game activity after it
        print(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 3 keeps spaces in the third part, so type TEXT may hold spaces. drag
            // splits that part again into DX and DY.
            String[] words = line.trim().split(" ", 3);
            try {
                if (words[0].startsWith("call")) {
                    // The argument is the rest of the trimmed line after the command word and one
                    // space, so the JSON may hold spaces. With no argument, {} is sent.
                    System.out.println("result: " + host.call(words[0], words.length > 1 ? line.trim().substring(words[0].length() + 1) : "{}"));
                } else if (words[0].equals("type")) {
                    host.type(words[1], words.length > 2 ? words[2] : "");
                } else if (words[0].equals("click")) {
                    host.click(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                } else if (words[0].equals("drag")) {
                    String[] by = words[2].split(" ");
                    host.drag(words[1], Integer.parseInt(by[0]), Integer.parseInt(by[1]));
                } else if (words[0].equals("link")) {
                    host.link(words[1]);
                } else if (words[0].equals("back")) {
                    host.back();
                } else if (words[0].equals("wait")) {
                    host.waitSeconds(Double.parseDouble(words[1]));
                } else if (!words[0].isEmpty()) {
                    System.out.println("unknown: " + line);
                }
            } catch (RuntimeException e) {
                // A bad or short line, such as a missing ID, prints an error and the loop goes on
                // to the next line.
                System.out.println("error: " + e);
            }
            // Changes are printed after every line, even a failed or unknown one, so the reader
            // sees what each input caused.
            print(host);
            // This is checked after each command, because any command may lead the app to kill its
            // process.
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("process ended"); // the app ended its own process: so does the start
                return;
            }
        }
    }

    private static void print(AppHost host) {
        for (String change : host.changes()) System.out.println(change);
        System.out.flush();
    }
}
