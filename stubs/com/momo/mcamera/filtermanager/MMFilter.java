// Stand-in for the camera library's filter factory: one pass-through filter per process unit.
package com.momo.mcamera.filtermanager;

import android.content.Context;

import project.android.imageprocessing.filter.BasicFilter;

import java.util.ArrayList;
import java.util.List;

public final class MMFilter {
    private MMFilter() {
    }

    public static List<BasicFilter> getFilterGroupByUnits(List<String> processUnits, Context context) {
        List<BasicFilter> group = new ArrayList<>();
        for (int i = 0; i < processUnits.size(); i++) {
            group.add(new BasicFilter());
        }
        return group;
    }
}
