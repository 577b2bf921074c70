/*
 * Downloads the text at the URL given as the first argument on a background thread. Back on the UI
 * thread, it stores the JSON field "version" from that text in the static version_name. A failed
 * download or an unparsable reply only prints a stack trace and leaves version_name as it was.
 */
package kz.norvelor.async;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadJsonTask extends AsyncTask<String,Void,String> {
    /**
     * Static, so every instance writes the same field; it holds null until a parse succeeds.
     */
    public static String version_name;

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            InputStream stream = connection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuffer buffer = new StringBuffer();
            String line;
            // Every line, the last one included, is followed by a newline.
            while ((line = reader.readLine()) != null){
                buffer.append(line).append("\n");
            }
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // A null result tells onPostExecute to skip parsing.
            return null;
        }finally {
            if (connection != null){
                connection.disconnect();
            }
            try{
                if (reader != null){
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            try {
                JSONObject newJsonObject = new JSONObject(result);
                // getString throws JSONException when the key is absent, so the previous value is
                // kept.
                ReadJsonTask.version_name = newJsonObject.getString("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
