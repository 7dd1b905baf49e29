// Stand-in for the camera library's plain filter (no lookup): one pass of the texture.
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class NormalFilter extends BasicFilter {
}
