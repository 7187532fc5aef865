/* Stand-in: commons-io's FileUtils under the obfuscated name the app's code uses (e = readFileToString, f = forceDelete, a = writeStringToFile / copyInputStreamToFile); hands on to org.apache.commons.io. */
package org.apache.a.a;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class b_2 extends FileUtils {

    public static String e(File file) throws IOException {
        return readFileToString(file, Charset.defaultCharset());
    }

    public static void f(File file) throws IOException {
        forceDelete(file);
    }

    public static void a(File file, String data) throws IOException {
        writeStringToFile(file, data, Charset.defaultCharset());
    }

    public static void a(File file, String data, boolean append) throws IOException {
        writeStringToFile(file, data, Charset.defaultCharset(), append);
    }

    public static void a(InputStream source, File destination) throws IOException {
        copyInputStreamToFile(source, destination);
    }
}
