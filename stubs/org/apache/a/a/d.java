/* Stand-in: commons-io's IOUtils under the obfuscated name the app's code uses (a = closeQuietly, b = toString); hands on to org.apache.commons.io. */
package org.apache.a.a;

import org.apache.commons.io.IOUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class d extends IOUtils {

    public static void a(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static String b(InputStream input) throws IOException {
        return IOUtils.toString(input, Charset.defaultCharset());
    }
}
