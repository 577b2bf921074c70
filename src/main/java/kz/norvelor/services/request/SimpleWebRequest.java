/*
 * Unauthenticated HTTP helpers that return the server's JSON reply: a plain GET, a POST with no
 * body, and a POST with URL-encoded form fields. Each follows the same path: set up the
 * connection, write the body if there is one, choose the normal or error stream by status, gunzip
 * when the reply is marked gzip, and parse JSON only on HTTP 200. Every failure inside that path
 * ends in a null return, including non-200 replies, whose body text becomes the logged message, so
 * results must be null-checked.
 */
package kz.norvelor.services.request;

import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class SimpleWebRequest {

    /**
     * Matches the authenticated GET but sends no Authorization header. Only URL parsing and
     * connection opening can throw to the caller.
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
        urlConnection.setRequestProperty("Accept", "text/json");
        urlConnection.setRequestProperty("Accept-Encoding" , "gzip");

        BufferedReader bufferedReader = null;
        try {

            // Status 400 and above is read from the error stream, which can be null for an empty
            // reply and then fails into the null result.
            response = urlConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? urlConnection.getErrorStream() : urlConnection.getInputStream();

            String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
            in = (null != contentEncoding && contentEncoding.equalsIgnoreCase("gzip") ? new GZIPInputStream(response) : response);


            bufferedReader = new BufferedReader(new InputStreamReader(in));

            // Only exactly 200 is parsed. Other success codes such as 204 fall into the error
            // branch and return null.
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
     * Output is never enabled and nothing is written, so the request goes out as a POST with an
     * empty body. The getResponseCode call below is what actually sends it.
     */
    public static JsonElement executePostJson(String urlString) throws Exception {
        JsonElement element = null;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        InputStream response = null;

        disableConnectionReuseIfNecessary();

        URL url = new URL(urlString);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setRequestProperty("Accept", "text/json");
        urlConnection.setRequestProperty("Accept-Encoding" , "gzip");


        BufferedReader bufferedReader = null;
        try {


            // Status 400 and above is read from the error stream, the same as in the GET method.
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

    /**
     * Encodes the pairs into a key=value&... string, keeping their order, and writes it as UTF-8
     * in the body. No Content-Type header is set here.
     */
    public static JsonElement executePostJson(String urlString, List<Pair<String, String>> data) throws  Exception{
        JsonElement element = null;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        InputStream response = null;

        disableConnectionReuseIfNecessary();

        /** Starting Write and Read data with URL
         *
         */
        //Create a URL object holding our url
        URL myUrl = new URL(urlString);
        //Create a connection
        urlConnection = (HttpURLConnection)myUrl.openConnection();
        //Set methods
        urlConnection.setRequestMethod("POST");
        // Output must be enabled before getOutputStream is called, or HttpURLConnection refuses to
        // open the body stream.
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);

        urlConnection.setRequestProperty("Accept", "text/json");
        urlConnection.setRequestProperty("Accept-Encoding" , "gzip");

        BufferedReader bufferedReader = null;
        try {
            //Connect to our url
            OutputStream os = urlConnection.getOutputStream();

            // The writer is flushed and closed before the status is read, so the whole body is
            // sent first.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();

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

    /**
     * Joins the pairs as key=value separated by '&', URL-encoding both sides in UTF-8, which turns
     * spaces into '+'; e.g. [(a, 1 2), (b, x&y)] gives a=1+2&b=x%26y. An empty list gives an empty
     * string. A null key or value throws, and the caller's catch turns that into null.
     */
    private static String getPostDataString(List<Pair<String, String>> data) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;


        for (Pair<String, String> para : data) {

            // The flag puts '&' only between pairs, never before the first one.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(para.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(para.second, "UTF-8"));
        }

        return result.toString();


    }

    private static void disableConnectionReuseIfNecessary() {
    }
}
