/*
 * Sends one JSON POST per requestVersionApi call on an AsyncTask and reports back through the
 * public taskInterface field. onStarted runs on the main thread before the background step, and
 * onCompleted gets the parsed reply afterwards. taskInterface has to be set before the first call,
 * because onPreExecute calls it without a check. Any exception while connecting, writing, reading
 * or parsing becomes the errNode reply, so callers handle success and failure in one callback.
 */
package in.taltanix.manyavarasm.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.taltanix.manyavarasm.interfaces.AsynctaskInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON body to ConstantClass.BASE_URL + url in the background and hands the reply to
 * taskInterface on the main thread. A failed call still completes, with errNode.errCode 1 and
 * the reason in errMsg.
 */
public class AsynctaskClass {

    private Context context;
    public AsynctaskInterface taskInterface;

    public AsynctaskClass(Context context) {
        this.context = context;
    }

    public void requestVersionApi(JSONObject body, String url) {
        // Each call builds a new task, so several calls can be in flight at once; all of them
        // report to the same taskInterface, and their replies can be told apart only by their
        // content.
        new RequestTask(body, ConstantClass.BASE_URL + url).execute();
    }

    private class RequestTask extends AsyncTask<Void, Void, JSONObject> {
        private JSONObject body;
        private String url;

        private RequestTask(JSONObject body, String url) {
            this.body = body;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            taskInterface.onStarted();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body.toString().getBytes("UTF-8"));
                outputStream.close();

                // Codes of 400 and above are read from the error stream, so a server error body is
                // still parsed as the reply; if that body is not JSON, the parse throws and the
                // errNode path is taken.
                InputStream inputStream = connection.getResponseCode() < 400
                        ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = inputStream.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, read);
                }
                inputStream.close();
                connection.disconnect();
                return new JSONObject(reply.toString("UTF-8"));
            } catch (Exception e) {
                Log.e("AsynctaskClass", url, e);
                // Some exceptions carry no message, and toString then gives at least the class
                // name, so errMsg is never null.
                return error(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            taskInterface.onCompleted(response);
        }
    }

    private static JSONObject error(String reason) {
        try {
            JSONObject errNode = new JSONObject();
            errNode.put("errCode", 1);
            errNode.put("errMsg", reason);
            return new JSONObject().put("errNode", errNode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
