/*
 * Accepts files whose names end in ".wpt" exactly; the check is case-sensitive, so ".WPT" is
 * rejected.
 */
package com.cyratia.service;

import java.io.File;
import java.io.FileFilter;

class WptFileFilter implements FileFilter {
    WptFileFilter(DataService _service) {
    }

    public boolean accept(File pathname) {
        return pathname.getName().endsWith(".wpt");
    }
}
