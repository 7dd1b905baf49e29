// Stand-in for the GL image-processing filter: textures are int handles; rendering gives back this
// filter's own output texture. Nothing is drawn.
package project.android.imageprocessing.filter;

import java.util.concurrent.atomic.AtomicInteger;

public class BasicFilter {
    /** Output handles start high so that they don't meet an app's own texture ids. */
    private static final AtomicInteger NEXT_TEXTURE = new AtomicInteger(100000);

    private final int outputTexture = NEXT_TEXTURE.getAndIncrement();
    private volatile boolean destroyed;

    public int renderTexture(int inputTexture) {
        return outputTexture;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
