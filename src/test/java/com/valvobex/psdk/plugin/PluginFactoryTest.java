/*
 * Feeds PluginFactory a plug-in list through a context whose assets hold only that list, and
 * checks how the list is read. withPlugins is shared with the pay and SDK tests, which list their
 * own plug-ins the same way.
 */
package com.valvobex.psdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.selnolix.zw.AppHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** A context whose assets hold only this plug-in list (no dev info). */
    public static Context withPlugins(TemporaryFolder tmp, String xml) throws Exception {
        File zip = tmp.newFile("assets.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits under assets/ in the zip so the asset manager finds it at
            // PLUGINS_PATH.
            out.putNextEntry(new ZipEntry("assets/" + PluginFactory.PLUGINS_PATH));
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        // addAssetPath is reached by reflection, so the new AssetManager serves only the zip's
        // entry.
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ReflectionHelpers.ClassParameter.from(String.class, zip.getPath()));
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void pluginListIsReadByPosition() throws Exception {
        PluginFactory factory = PluginFactory.getInstance();
        // Attribute names are ignored. The root's first and second values become SDK_ID and
        // SDK_VERSION, and a plug-in's first value is its class and its second its type.
        factory.loadPluginInfo(withPlugins(tmp, "<plugins version=\"7\" id=\"2.1\">"
                + "<plugin type=\"" + SSCPay.class.getName() + "\" name=\"2\"/>"
                + "<plugin a=\"com.example.Missing\" b=\"3\"/><plugin only=\"1\"/></plugins>"));
        assertEquals("7", factory.getDevInfo().get("SDK_ID"));
        assertEquals("2.1", factory.getDevInfo().get("SDK_VERSION"));
        assertTrue(factory.initPlugin(2) instanceof SSCPay);
        assertTrue(factory.isSupportedPlugin(3));
        // A listed type with no loadable class is still supported, but initPlugin returns null. A
        // plug-in with one attribute registers nothing, so type 1 is unsupported.
        assertNull(factory.initPlugin(3));
        assertFalse(factory.isSupportedPlugin(1));
    }
}
