/* Stand-in: commons-collections' CollectionUtils under the obfuscated name the app's code uses (b = isEmpty, c = isNotEmpty); hands on to org.apache.commons.collections. */
package org.apache.a.b;

import org.apache.commons.collections.CollectionUtils;

import java.util.Collection;

public class ac extends CollectionUtils {

    public static boolean b(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean c(Collection<?> collection) {
        return isNotEmpty(collection);
    }
}
