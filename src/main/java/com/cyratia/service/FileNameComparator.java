/*
 * Orders File objects by name alone, using plain String comparison, so the order is case-sensitive
 * and the parent folders are ignored.
 */
package com.cyratia.service;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator {
    FileNameComparator(DataService _service) {
    }

    public int compare(Object arg0, Object arg1) {
        File fl0 = (File) arg0;
        File fl1 = (File) arg1;
        return fl0.getName().compareTo(fl1.getName());
    }
}
