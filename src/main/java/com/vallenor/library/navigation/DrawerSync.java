package com.vallenor.library.navigation;

import android.os.Handler;
import android.os.Looper;

/**
 * Syncs the drawer toggle after the current message, once the drawer has laid out its state.
 */
final class DrawerSync {

    private DrawerSync() {
    }

    static void syncDrawer(AreasDrawerHelper helper) {
        new Handler(Looper.getMainLooper()).post(() -> helper.onPostCreate(null));
    }
}
