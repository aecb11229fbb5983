/*
 * Each helper opens a fresh HttpURLConnection and blocks until copy has read the whole body. get
 * and post decode the body as UTF-8, and download writes it to the given file. An error status
 * surfaces as the IOException from getInputStream.
 */
package standin.dashcam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain HTTP calls to the dash-cam stand-in, sending the request strings the device code builds. */
public final class Http {

    private Http() {
    }

    public static String get(String url) throws IOException {
        return call(url, "GET");
    }

    public static String post(String url) throws IOException {
        return call(url, "POST");
    }

    public static File download(String url, File to) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        }
        return to;
    }

    private static String call(String url, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // A POST goes out with an explicit empty body: doOutput must be set before the output
        // stream can be opened, and closing it at once sends zero bytes.
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            c.getOutputStream().close();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            copy(in, out);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        // The loop stops at -1, end of stream; otherwise a read into this non-empty buffer returns
        // at least one byte.
        for (int n = in.read(b); n > 0; n = in.read(b)) out.write(b, 0, n);
    }
}
