/*
 * Keeps one shared login record in this app's private SharedPreferences file, with each field
 * under its own key. write overwrites all four keys in one edit, read rebuilds a Record only when
 * a non-empty dst is stored, and clear removes every key in the file. FAMILY lists the packages
 * that peek scans, and COLUMNS names the record fields in the order peek reads cursor columns.
 */
package com.valtania.tokenshare;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 家庭共享 token 存储（Android）：单条记录 (dst, centerUserId, email, updatedAt)
 * 保存在 SharedPreferences 中。
 */
public final class TokenShareStore {
    public static final String[] FAMILY = {
        "com.gamecenter.app",
        "com.aifamily.app",
        "com.ainovel.app",
        "com.deepfish.app",
        "com.solvitra.app",
    };

    public static final String[] COLUMNS = {"dst", "centerUserId", "email", "updatedAt"};

    private static final String PREFS = "tokenshare";

    public static final class Record {
        public final String dst;
        public final String centerUserId;
        public final String email;
        public final long updatedAt;

        public Record(String dst, String centerUserId, String email, long updatedAt) {
            this.dst = dst;
            this.centerUserId = centerUserId;
            this.email = email;
            this.updatedAt = updatedAt;
        }
    }

    private TokenShareStore() {}

    public static Record read(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String dst = p.getString("dst", null);
        // An empty or absent dst counts as no record, the same rule peek applies to provider rows.
        if (dst == null || dst.isEmpty()) return null;
        return new Record(
            dst,
            p.getString("centerUserId", ""),
            p.getString("email", ""),
            p.getLong("updatedAt", 0)
        );
    }

    public static void write(Context ctx, Record r) {
        // apply commits to disk in the background, but a read in the same process already sees the
        // new values.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("dst", r.dst)
            .putString("centerUserId", r.centerUserId)
            .putString("email", r.email)
            .putLong("updatedAt", r.updatedAt)
            .apply();
    }

    public static void clear(Context ctx) {
        // Drops every key in the file, so a later read returns null.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
