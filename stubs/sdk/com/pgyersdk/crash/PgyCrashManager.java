// Plain stand-in for Pgyer's PgyCrashManager: crashes are not reported anywhere, so registering does nothing.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
    public static void register(Context context) {
    }
}
