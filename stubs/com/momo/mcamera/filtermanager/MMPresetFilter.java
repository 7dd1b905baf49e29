// Stand-in for the camera library's preset description: lookup and manifest files, process units.
package com.momo.mcamera.filtermanager;

import java.util.List;

public class MMPresetFilter {
    public String lookupUrl;
    public String manifestUrl;
    public List<String> processUnits;
}
