// Stand-in for the mmutil main-thread executor: posts to a Handler on the main Looper.
package com.mm.mmutil.task;

import android.os.Handler;
import android.os.Looper;

public final class MomoMainThreadExecutor {
    private MomoMainThreadExecutor() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
