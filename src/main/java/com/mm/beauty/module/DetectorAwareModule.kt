/*
 * A module that receives the shared face detector on registration.
 */
package com.mm.beauty.module

import com.mm.beauty.api.DetectorModule
import com.mm.beauty.facewarp.FaceDetectionEngine

/**
 * 持有共享检测器的模块。
 */
internal interface DetectorAwareModule : DetectorModule {
    var detector: FaceDetectionEngine?
}
