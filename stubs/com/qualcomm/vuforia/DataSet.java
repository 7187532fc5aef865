/*
 * Stand-in for Vuforia's DataSet (not served): only the members the app calls. A data set loads when
 * its file is there; its targets are not read.
 */
package com.qualcomm.vuforia;

import java.io.File;

public class DataSet {

    public static final int STORAGE_ABSOLUTE = 2;

    private boolean loaded;

    public boolean load(String path, int storageType) {
        loaded = path != null && new File(path).isFile();
        return loaded;
    }

    boolean isLoaded() {
        return loaded;
    }
}
