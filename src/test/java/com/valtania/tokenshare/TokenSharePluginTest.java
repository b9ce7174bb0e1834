/*
 * Checks publish, clear and peek by invoking TokenSharePlugin reflectively through
 * TokenShareExample, then reading TokenShareStore or this app's provider directly. Other family
 * apps are faked by installing packages into Robolectric's package manager with FamilyProvider as
 * their provider. install also records in ROWS the row each such authority will return.
 */
package com.valtania.tokenshare;

import static com.valtania.tokenshare.TokenShareExample.SIGNATURE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.getcapacitor.PluginCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenSharePluginTest {
    /**
     * Rows in COLUMNS order, keyed by provider authority; static so any FamilyProvider instance
     * can read it.
     */
    private static final Map<String, Object[]> ROWS = new HashMap<>();

    /** Another family app's provider. */
    public static class FamilyProvider extends TokenShareProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(TokenShareStore.COLUMNS);
            // Answers by the queried authority, so one class stands in for every faked app.
            cursor.addRow(ROWS.get(uri.getAuthority()));
            return cursor;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final TokenSharePlugin plugin = TokenShareExample.start();

    private PluginCall call(String name, String options) throws Exception {
        return TokenShareExample.invoke(plugin, name, options);
    }

    private Object peek() throws Exception {
        // The record key holds a JSONObject, or JSONObject.NULL when peek finds nothing.
        return call("peek", "{}").getResolved().opt("record");
    }

    private String stored() {
        TokenShareStore.Record r = TokenShareStore.read(app);
        // Dereferences r, so call it only after a publish; empty fields show as nothing between
        // commas, e.g. t1,,, then the time.
        return r.dst + "," + r.centerUserId + "," + r.email + "," + r.updatedAt;
    }

    private Cursor queryOwnProvider() {
        Uri uri = Uri.parse("content://com.solvitra.app.accountshare/record");
        return app.getContentResolver().query(uri, null, null, null, null);
    }

    private void install(String pkg, String family, Signature signature, String dst, long at) {
        String authority = family + ".accountshare";
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.name = FamilyProvider.class.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.providers = new ProviderInfo[] {provider};
        info.signatures = new Signature[] {signature};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Empty centerUserId and email; at becomes updatedAt.
        ROWS.put(authority, new Object[] {dst, "", "", at});
    }

    @Test
    public void publishStoresRecord() throws Exception {
        // Expects 5.9 to be stored as 5: the fraction is dropped, not rounded up to 6.
        call("publish", "{dst:'t1',centerUserId:'u1',email:'a@b.c',updatedAt:5.9}");
        assertEquals("t1,u1,a@b.c,5", stored());
    }

    @Test
    public void clearRemovesRecord() throws Exception {
        call("publish", "{dst:'t1'}");
        call("clear", "{}");
        assertNull(TokenShareStore.read(app));
        // Clear must also empty what the provider shares, not only the store.
        try (Cursor c = queryOwnProvider()) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void peekFindsOwnRecord() throws Exception {
        call("publish", "{dst:'t1',email:'a@b.c',updatedAt:7}");
        // A missing centerUserId comes back empty, and the expected string also fixes the key
        // order.
        assertEquals("{\"dst\":\"t1\",\"centerUserId\":\"\",\"email\":\"a@b.c\",\"updatedAt\":7}",
            peek().toString());
    }

    @Test
    public void providerSharesRecordInColumnOrder() throws Exception {
        call("publish", "{dst:'t1',centerUserId:'u1',email:'a@b.c',updatedAt:9}");
        try (Cursor c = queryOwnProvider()) {
            assertArrayEquals(TokenShareStore.COLUMNS, c.getColumnNames());
            assertTrue(c.moveToFirst());
            assertEquals("t1,u1,a@b.c,9",
                c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getLong(3));
        }
    }

    @Test
    public void publishRejectsMissingOrEmptyDst() throws Exception {
        assertEquals("dst required", call("publish", "{email:'a@b.c'}").getRejected());
        assertEquals("dst required", call("publish", "{dst:''}").getRejected());
    }

    @Test
    public void publishDefaultsToEmptyAndCurrentTime() throws Exception {
        // The default time must fall between these two readings, in milliseconds.
        long before = System.currentTimeMillis();
        call("publish", "{dst:'t1'}");
        assertTrue(stored().startsWith("t1,,,"));
        long at = TokenShareStore.read(app).updatedAt;
        assertTrue(at >= before && at <= System.currentTimeMillis());
    }

    @Test
    public void peekPrefersNewestThenEarlierInFamily() throws Exception {
        // g at 5 loses to n and d at 8; of the tied pair, n must win.
        install("com.gamecenter.app", "com.gamecenter.app", SIGNATURE, "g", 5);
        install("com.ainovel.app", "com.ainovel.app", SIGNATURE, "n", 8);
        install("com.deepfish.app", "com.deepfish.app", SIGNATURE, "d", 8);
        assertEquals("n", ((JSONObject) peek()).getString("dst"));
    }

    @Test
    public void peekSkipsUnusableProvidersAndResolvesNull() throws Exception {
        // Each fake differs in one way: an empty dst, a package name other than its family
        // authority, or a signature other than SIGNATURE. None may be picked, so record is
        // JSONObject.NULL.
        install("com.gamecenter.app", "com.gamecenter.app", SIGNATURE, "", 9);
        install("com.other.app", "com.aifamily.app", SIGNATURE, "a", 9);
        install("com.ainovel.app", "com.ainovel.app", new Signature("b0b0"), "n", 9);
        assertEquals(JSONObject.NULL, peek());
    }
}
