/*
 * Passes the app's older SharedPreferences data and meal photos to the web layer through a
 * Capacitor plugin named Legacy. take returns the stored strings until done sets a boolean flag in
 * the same "meals" preferences file. After that, take resolves an empty object. photo returns one
 * JPEG by numeric id as base64 and does not check the flag.
 */
package com.teltator.calories;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// Hands this install's own stored data to the web app one time.
//
// 流れ:
//  1. JS は take() を呼び、SharedPreferences に残っている旧データを一括で受け取る。
//     写真は photo() で 1 枚ずつ base64 で受け取る。
//  2. JS は done() を呼び、SharedPreferences に「既に移行済み」フラグを立てる。
//     以降の take() は空を返し、旧データを二重に読まない。
@CapacitorPlugin(name = "Legacy")
public class LegacyPlugin extends Plugin {

    /**
     * Preference key for the adopted flag, stored in the "meals" file next to the values being
     * moved.
     */
    private static final String DONE = "webview-adopted";

    private SharedPreferences meals() {
        return getContext().getSharedPreferences("meals", Context.MODE_PRIVATE);
    }

    @PluginMethod
    public void take(PluginCall call) {
        JSObject r = new JSObject();
        SharedPreferences p = meals();
        // Once the flag is true, JS gets {} with no keys.
        if (p.getBoolean(DONE, false)) {
            call.resolve(r);
            return;
        }
        r.put("log", p.getString("log", null));
        r.put("goals", p.getString("goals", null));
        r.put("profile", p.getString("profile", null));
        r.put("weights", p.getString("weights", null));
        r.put("device", getContext().getSharedPreferences("device", Context.MODE_PRIVATE).getString("id", null));
        call.resolve(r);
    }

    // meals/<ID>.jpg を base64 で返す。無ければ空。
    @PluginMethod
    public void photo(PluginCall call) {
        String id = call.getString("id");
        // The regex needs at least one digit, so "" is rejected. Allowing only digits keeps the
        // name inside the meals folder: "17" reads meals/17.jpg.
        if (id == null || !id.matches("\\d+")) {
            call.reject("bad id");
            return;
        }
        File dir = new File(getContext().getFilesDir(), "meals");
        File f = new File(dir, id + ".jpg");
        JSObject r = new JSObject();
        // A missing file or directory resolves {} instead of rejecting.
        if (!f.isFile()) {
            call.resolve(r);
            return;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            int n = (int) f.length();
            byte[] buf = new byte[n];
            int off = 0;
            // read can return fewer bytes than requested, so this loops until n bytes are read or
            // the stream ends.
            while (off < n) {
                int rd = in.read(buf, off, n - off);
                if (rd < 0) break;
                off += rd;
            }
            r.put("base64", Base64.encodeToString(buf, Base64.NO_WRAP));
            call.resolve(r);
        } catch (IOException e) {
            // 読めなかった場合も空で返す。
            call.resolve(r);
        }
    }

    @PluginMethod
    public void done(PluginCall call) {
        // apply updates memory at once and writes to disk asynchronously, so later take calls see
        // the flag immediately.
        meals().edit().putBoolean(DONE, true).apply();
        call.resolve();
    }
}
