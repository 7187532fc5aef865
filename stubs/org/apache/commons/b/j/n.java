/* Stand-in: commons-collections' HashedMap under the obfuscated name the app's code uses; hands on to org.apache.commons.collections.map. */
package org.apache.commons.b.j;

import org.apache.commons.collections.map.HashedMap;

public class n extends HashedMap {
}
