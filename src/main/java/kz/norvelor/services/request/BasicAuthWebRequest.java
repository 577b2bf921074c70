/*
 * Sends JSON requests over HTTP with a fixed Basic credential and returns the parsed JSON reply.
 * Both methods share one path: configure the connection, optionally send a gzip-compressed body,
 * pick the normal or error stream by status code, gunzip the reply when the server marks it gzip,
 * and parse it only on HTTP 200. Any non-200 reply, and any I/O or parse failure inside that path,
 * is logged under the NORVELOR tag and becomes a null return. Callers must therefore null-check
 * the result rather than rely on exceptions.
 */
package kz.norvelor.services.request;

import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BasicAuthWebRequest {

    /**
     * Exceptions reach the caller only from URL parsing and connection opening, which happen
     * before the try block.
     */
    public static JsonElement executeGetJson(String urlString) throws Exception {
        JsonElement element = null;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        InputStream response = null;

        disableConnectionReuseIfNecessary();

        URL url = new URL(urlString);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        // The header value is the Base64 of user:password. NO_WRAP keeps the encoded text on one
        // line, since a line break inside a header value would break the header.
        urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", "mobile", "YOUR_PASSWORD").getBytes(), Base64.NO_WRAP));
        urlConnection.setRequestProperty("Accept", "text/json");
        urlConnection.setRequestProperty("Accept-Encoding" , "gzip");

        BufferedReader bufferedReader = null;
        try {

            // For codes of 400 and above the body is only available through the error stream,
            // because getInputStream throws for them. The error stream can be null when the reply
            // has no body; that then fails inside the try and yields null.
            response = urlConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? urlConnection.getErrorStream() : urlConnection.getInputStream();

            // The reply is wrapped in GZIPInputStream only when the server declares gzip. The
            // Accept-Encoding header merely allows compression.
            String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
            in = (null != contentEncoding && contentEncoding.equalsIgnoreCase("gzip") ? new GZIPInputStream(response) : response);


            bufferedReader = new BufferedReader(new InputStreamReader(in));

            // Any status other than exactly 200, other 2xx codes included, is treated as failure:
            // the body lines are joined without separators into the exception message, which the
            // catch below logs.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JsonParser parser = new JsonParser();
                element = parser.parse(bufferedReader);

            } else {
                String error = "";
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    error += line;
                }
                throw new Exception(error);
            }

        } catch (Exception e) {
            Log.e("NORVELOR",  String.valueOf(e.getMessage()));
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return element;
    }

    /**
     * Works like executeGetJson, but data is gzip-compressed and sent as the body, and the
     * Content-Encoding request header tells the server to inflate it. A null data fails inside the
     * try and yields null.
     */
    public static JsonElement executePostJson(String urlString, String data) throws Exception {
        JsonElement element = null;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        InputStream response = null;
        GZIPOutputStream gzipOut = null;

        disableConnectionReuseIfNecessary();
        URL url = new URL(urlString);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", "mobile", "YOUR_PASSWORD").getBytes(), Base64.NO_WRAP));
        urlConnection.setRequestProperty("Accept", "text/json");
        urlConnection.setRequestProperty("Content-Encoding" , "gzip");
        urlConnection.setRequestProperty( "Content-type", "application/json");
        urlConnection.setRequestProperty("Accept-Encoding" , "gzip");


        BufferedReader bufferedReader = null;

        try {
            // compress str here for POST in gzip..
            byte[] bytes;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                gzipOut = new GZIPOutputStream(bos);
                // The string is converted to bytes with the platform default charset.
                gzipOut.write(data.getBytes());
            } catch (Throwable e) {
                if(gzipOut != null ) {
                    try {
                        gzipOut.close();
                    }catch (IOException s) { }
                }
                // A compression failure is rethrown after the stream is closed. The outer catch
                // then logs it, so the method still returns null.
                throw e;
            }
            // Closing the gzip stream writes the gzip trailer into bos. Taking the bytes before
            // this close would send a truncated body that the server cannot decode.
            if(gzipOut != null ) {
                try {
                    gzipOut.close();
                }catch (IOException s) { }
            }
            bytes = bos.toByteArray();

            OutputStream os = urlConnection.getOutputStream();
            os.write(bytes);

            // Reading the response code completes the upload of the bytes written above.
            response = urlConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? urlConnection.getErrorStream() : urlConnection.getInputStream();

            String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
            in = (null != contentEncoding && contentEncoding.equalsIgnoreCase("gzip") ? new GZIPInputStream(response) : response);

            bufferedReader = new BufferedReader(new InputStreamReader(in));

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JsonParser parser = new JsonParser();
                element = parser.parse(bufferedReader);
                bufferedReader.close();

            } else {
                String error = "";
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    error += line;
                }
                throw new Exception(error);
            }

        } catch (Exception e) {
            Log.e("NORVELOR",  String.valueOf(e.getMessage()));
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return element;
    }

    private static void disableConnectionReuseIfNecessary() {
    }
}
