// Stand-in for the native object (gesture) detector: loading succeeds when the model file exists.
package com.core.glcore.cv;

import java.io.File;

public final class ObjectDetector {
    private static final ObjectDetector INSTANCE = new ObjectDetector();
    private volatile String modelPath;

    public static ObjectDetector getInstance() {
        return INSTANCE;
    }

    public boolean loadModel(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        modelPath = path;
        return true;
    }

    /** The model file last loaded, or null. */
    public String getModelPath() {
        return modelPath;
    }
}
