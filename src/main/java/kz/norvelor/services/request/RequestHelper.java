/*
 * Socket helpers for a raw text protocol: they write strings or integers, send a request and read
 * back a plain or gzip-compressed text reply, and report network connectivity.
 */
package kz.norvelor.services.request;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;

public class RequestHelper {

    public static void writeString(Socket socket, String data) throws IOException {
        socket.getOutputStream().write(data.getBytes());
    }

    public static void writeInt(Socket socket, int intValue) throws IOException {
        // The buffer is sized for a long (8 bytes) but only an int is put into it, so 8 bytes are
        // sent: the value in little-endian order followed by four zero bytes, e.g. 5 becomes 05 00
        // 00 00 00 00 00 00.
        socket.getOutputStream().write(ByteBuffer.allocate(Long.SIZE / 8).order(ByteOrder.LITTLE_ENDIAN).putInt(intValue).array());
    }

    /**
     * Reads until the server ends the stream, rebuilding the text line by line with '\n' endings.
     * It then closes the socket and trims surrounding whitespace.
     */
    public static String requestPlainStringData(Socket socket, byte[] request) throws IOException {
        StringBuilder sb = new StringBuilder();

        socket.getOutputStream().write(request);

        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        // Each pass reads one char to test for end of stream and then the rest of that line, so
        // the first char must be appended before readLine is called.
        for (int i = 0; (i = in.read()) >= 0; ) {
            final char ch = (char) i;
            sb.append(ch);

            String newLine = in.readLine();
            if (newLine != null)
                sb.append(newLine);
            sb.append('\n');
        }
        socket.close();

        return sb.toString().trim();
    }

    public static String requestUnZippedStringData(Socket socket, byte[] request) throws IOException {
        socket.getOutputStream().write(request);

        final InputStream inputStream = socket.getInputStream();

        // The reply starts with an 8-byte little-endian length. The loop fills it across partial
        // reads, and if the stream ends early the missing bytes stay zero.
        byte[] bytes = new byte[Long.SIZE/8];
        int off = 0;
        while (off < bytes.length) {
            final int n = inputStream.read(bytes, off, bytes.length - off);
            if (n < 0)
                break;
            off += n;
        }

        final long asLong = ByteBuffer.allocate(Long.SIZE/8).order(ByteOrder.LITTLE_ENDIAN).put(bytes).getLong(0);

        // A zero length means no payload follows, so no gzip stream is opened.
        if(asLong == 0)
            return "";

        InputStream is = new GZIPInputStream(socket.getInputStream());
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();

        // The loop stops at end of stream or at a NUL char, since read() returning 0 also ends it.
        // Unlike requestPlainStringData, this method leaves the socket open for the caller.
        for (int i = 0; (i = br.read()) > 0;) {
            final char ch = (char) i;
            sb.append(ch);

            String newLine = br.readLine();
            if (newLine != null)
                sb.append(newLine);
            sb.append('\n');
        }

        return sb.toString();
    }

    public static boolean isOnline(Context ctx) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo returns null. The resulting exception,
            // like any other, leaves the result false.
            result = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) { }

        return result;
    }
}
