/* Stand-in: commons-collections' CollectionUtils under the obfuscated name the app's code uses (isEmpty, isNotEmpty keep their names); hands on to org.apache.commons.collections. */
package org.apache.commons.b;

import org.apache.commons.collections.CollectionUtils;

public class ac extends CollectionUtils {
}
