// Stand-in for the face-rig engine: it loads the rig, fd and fa models through the registered
// handler, and once they loaded returns plain rig info for each frame.
package com.core.glcore.util;

import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;

public final class FacerigHelper {
    private static volatile boolean useFacerig;

    private FacerigHelper() {
    }

    public static void registerFaceRigHandler(FaceRigHandler faceRigHandler) {
        try {
            useFacerig = faceRigHandler.onLoadFaceRigModel().length > 0
                    && faceRigHandler.onLoadFdModel().length > 0
                    && faceRigHandler.onLoadFaModel().length > 0;
        } catch (RuntimeException e) {
            useFacerig = false;
        }
    }

    public static boolean isUseFacerig() {
        return useFacerig;
    }

    public static FaceRigHandler.FaceRigAnim process(MMFrameInfo frame, MMParamsInfo params) {
        return new FaceRigHandler.FaceRigAnim(frame.getFrame().width_, frame.getFrame().height_,
                params.getVideoParams().rotate_degree_);
    }
}
