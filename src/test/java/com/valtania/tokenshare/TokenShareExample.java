/*
 * Drives the plug-in under Robolectric the way a host app would. start gives the test app a fixed
 * signature and hands a new plug-in its Context. invoke builds a PluginCall from a JSON string and
 * calls the public method of that name by reflection. run takes a script of calls and prints
 * whether each one resolved or was rejected. TokenSharePluginTest reuses start, invoke and
 * SIGNATURE, so packages it installs with SIGNATURE are signed like this app.
 */
package com.valtania.tokenshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part: passes the plug-in each call of -Dcalls ("name {json}; ..."). */
@RunWith(RobolectricTestRunner.class)
public class TokenShareExample {
    static final Signature SIGNATURE = new Signature("5a5a");

    /** Signs the app, as an install does, and hands the plug-in its Context. */
    static TokenSharePlugin start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
            .signatures = new Signature[] {SIGNATURE};
        TokenSharePlugin plugin = new TokenSharePlugin();
        plugin.setContext(app);
        return plugin;
    }

    /** Calls the plug-in's method of that name, as Capacitor does. */
    static PluginCall invoke(TokenSharePlugin plugin, String name, String options)
            throws Exception {
        PluginCall call = new PluginCall(new JSObject(options));
        TokenSharePlugin.class.getMethod(name, PluginCall.class).invoke(plugin, call);
        return call;
    }

    @Test
    public void run() throws Exception {
        TokenSharePlugin plugin = start();
        String calls = System.getProperty("calls",
            "publish {\"dst\":\"t1\",\"email\":\"a@b.c\"}; peek {}; clear {}; peek {}");
        for (String line : calls.split(";")) {
            // Splits only at the first run of whitespace, so the JSON may contain spaces; a bare
            // name gets empty options.
            String[] parts = line.trim().split("\\s+", 2);
            PluginCall call = invoke(plugin, parts[0], parts.length > 1 ? parts[1] : "{}");
            System.out.println(parts[0] + " -> " + (call.getRejected() != null
                ? "rejected: " + call.getRejected() : call.getResolved()));
        }
    }
}
