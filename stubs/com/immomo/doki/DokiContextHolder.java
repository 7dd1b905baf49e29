// Stand-in for the doki context holder: hands on the app's Context that AppContext keeps.
package com.immomo.doki;

import android.content.Context;

import com.mm.mmutil.app.AppContext;

public final class DokiContextHolder {
    private DokiContextHolder() {
    }

    public static Context getAppContext() {
        return AppContext.getContext();
    }
}
