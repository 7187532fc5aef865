/* Stand-in: commons-io's FileUtils under the obfuscated name the app's code uses (k = forceDelete); hands on to org.apache.commons.io. */
package org.apache.a.d;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class k extends FileUtils {

    public static void k(File file) throws IOException {
        forceDelete(file);
    }
}
