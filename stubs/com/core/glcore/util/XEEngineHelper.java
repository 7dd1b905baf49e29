// Stand-in for the 3D sticker engine: there is no engine here, so there is nothing to destroy.
package com.core.glcore.util;

public final class XEEngineHelper {
    private XEEngineHelper() {
    }

    public static void destroy() {
    }
}
