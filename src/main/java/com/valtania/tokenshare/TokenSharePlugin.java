/*
 * Exposes three JavaScript-callable methods: peek gathers the newest shared record from sibling
 * apps, publish saves a record into this app's own store, and clear empties that store. peek walks
 * TokenShareStore.FAMILY and queries each package's "<pkg>.accountshare" provider, but only after
 * isFamilyProvider confirms the authority belongs to that package and is signed like this app.
 * Cursor columns 0 to 3 are read as dst, centerUserId, email and updatedAt, the same order as
 * TokenShareStore.COLUMNS.
 */
package com.valtania.tokenshare;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

@CapacitorPlugin(name = "TokenShare")
public class TokenSharePlugin extends Plugin {

    @PluginMethod
    public void peek(PluginCall call) {
        // Stays null when no provider yields a row with a non-empty dst, and then the result
        // carries record as null.
        TokenShareStore.Record best = null;
        for (String pkg : TokenShareStore.FAMILY) {
            Cursor cur = null;
            try {
                String authority = pkg + ".accountshare";
                // Skips packages that are not installed, whose authority resolves to another
                // package, or whose signing differs.
                if (!isFamilyProvider(pkg, authority)) {
                    continue;
                }
                ContentResolver cr = getContext().getContentResolver();
                Uri uri = Uri.parse("content://" + authority + "/record");
                cur = cr.query(uri, null, null, null, null);
                if (cur != null && cur.moveToFirst()) {
                    TokenShareStore.Record r = new TokenShareStore.Record(
                        cur.getString(0), cur.getString(1), cur.getString(2), cur.getLong(3));
                    // The comparison is strict, so on a tie the package listed earlier in FAMILY
                    // wins; e.g. two records both at 1000 keep the first one found.
                    if (r.dst != null && !r.dst.isEmpty()
                        && (best == null || r.updatedAt > best.updatedAt)) {
                        best = r;
                    }
                }
            } catch (Exception ignored) {
                // 未安装/无导出 provider/无记录 -> 跳过
            } finally {
                // Runs even when reading a column throws, so a failed provider never leaks its
                // cursor.
                if (cur != null) cur.close();
            }
        }

        JSObject out = new JSObject();
        if (best == null) {
            out.put("record", JSONObject.NULL);
        } else {
            JSObject rec = new JSObject();
            rec.put("dst", best.dst);
            rec.put("centerUserId", best.centerUserId);
            rec.put("email", best.email);
            rec.put("updatedAt", best.updatedAt);
            out.put("record", rec);
        }
        call.resolve(out);
    }

    private boolean isFamilyProvider(String pkg, String authority) {
        PackageManager pm = getContext().getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, 0);
        // Both packages must be installed and share signing certificates to give SIGNATURE_MATCH.
        return info != null
            && pkg.equals(info.packageName)
            && pm.checkSignatures(getContext().getPackageName(), info.packageName)
                == PackageManager.SIGNATURE_MATCH;
    }

    @PluginMethod
    public void publish(PluginCall call) {
        String dst = call.getString("dst");
        if (dst == null || dst.isEmpty()) {
            call.reject("dst required");
            return;
        }
        Double ts = call.getDouble("updatedAt");
        // JavaScript numbers arrive as Double, and longValue drops any fraction, e.g. 1700.9
        // becomes 1700; a missing value falls back to the current time.
        long updatedAt = ts != null ? ts.longValue() : System.currentTimeMillis();
        // A missing centerUserId or email is stored as an empty string.
        TokenShareStore.write(getContext(), new TokenShareStore.Record(
            dst, call.getString("centerUserId", ""), call.getString("email", ""), updatedAt));
        call.resolve();
    }

    @PluginMethod
    public void clear(PluginCall call) {
        // Empties only this app's own store; records held by other family apps stay visible to
        // peek.
        TokenShareStore.clear(getContext());
        call.resolve();
    }
}
