// Stand-in for the camera library's filter line that also carries each frame's detection result.
package com.momo.mcamera.mask;

import com.core.glcore.cv.MMCVInfo;

import project.android.imageprocessing.filter.BasicFilter;

import java.util.Collections;

public class FaceDetectSingleLineGroup extends project.android.imageprocessing.filter.SingleLineGroupFilter {
    private volatile MMCVInfo mmcvInfo;

    public FaceDetectSingleLineGroup() {
        super(Collections.emptyList());
    }

    public void addFilterToLine(BasicFilter filter) {
        if (!filters.contains(filter)) {
            filters.add(filter);
        }
    }

    public void removeFilterFromLine(BasicFilter filter) {
        filters.remove(filter);
    }

    public MMCVInfo getMMCVInfo() {
        return mmcvInfo;
    }

    public void setMMCVInfo(MMCVInfo info) {
        mmcvInfo = info;
    }

    @Override
    public void destroy() {
        super.destroy();
        filters.clear();
    }
}
