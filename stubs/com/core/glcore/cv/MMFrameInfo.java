// Stand-in for the CV engine's frame description handed to the detector.
package com.core.glcore.cv;

import com.momocv.videoprocessor.VideoProcessor;

public class MMFrameInfo {
    private final VideoProcessor.Frame frame = new VideoProcessor.Frame();

    public VideoProcessor.Frame getFrame() {
        return frame;
    }

    public void setFormat(int format) {
        frame.format_ = format;
    }

    public void setWidth(int width) {
        frame.width_ = width;
    }

    public void setHeight(int height) {
        frame.height_ = height;
    }

    public void setStep_(int step) {
        frame.step_ = step;
    }

    public void setDataLen(int length) {
        frame.data_len_ = length;
    }

    public void setDataPtr(byte[] data) {
        frame.data_ptr_ = data;
    }
}
