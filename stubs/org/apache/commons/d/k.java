/* Stand-in: commons-io's FileUtils under the obfuscated name the app's code uses (forceMkdir keeps its name); hands on to org.apache.commons.io. */
package org.apache.commons.d;

import org.apache.commons.io.FileUtils;

public class k extends FileUtils {
}
