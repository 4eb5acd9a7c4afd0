/*
 * Runs HTTP requests off the main thread and reports each one to a single WSListener. sendGet and
 * sendPost build the URL from the url_servicio resource plus the action and an optional query.
 * sendUrlShortenerRequest posts to the url_acortador resource instead. Each call creates a fresh
 * WSTask, which does the blocking I/O in doInBackground and records any failure in _error.
 * onPostExecute then calls one listener method: requestFinishedWithError on a transport error, a
 * non-2xx status or a body that is not a JSON object, and otherwise responseReceived with the
 * parsed object.
 */
package com.welrilix.services;

import android.content.Context;
import android.os.AsyncTask;

import com.welrilix.JADASH.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lanza peticiones al servicio en segundo plano y responde al WSListener en el hilo principal.
 * El listener recibe la misma cadena de acción que se pasó y un WSLauncherState(action, tag).
 */
public class WSLauncher {

    /**
     * Action string reported to the listener for shortener requests, so a shared listener can tell
     * them apart from service actions.
     */
    public static final String URL_SHORTENER = "URL_SHORTENER";

    /**
     * Milliseconds, applied separately to connecting and to each blocking read, so a whole slow
     * response can take longer than 15 s.
     */
    private static final int TIMEOUT = 15000;

    private Context _context;
    private WSListener _listener;

    public WSLauncher(Context context, WSListener listener) {
        _context = context;
        _listener = listener;
    }

    /**
     * A null body is what makes WSTask skip the POST branch and send a GET.
     */
    public void sendGet(String action, String params, Object tag) {
        new WSTask(action, getUrl(action, params), null, tag).execute();
    }

    /**
     * A null body is replaced by an empty JSON object, so the request still goes out as POST with
     * body {}.
     */
    public void sendPost(String action, String params, JSONObject body, Object tag) {
        new WSTask(action, getUrl(action, params), body != null ? body : new JSONObject(), tag).execute();
    }

    /**
     * The tag is null, so the listener's state carries no caller data; a null body here would turn
     * the request into a GET.
     */
    public void sendUrlShortenerRequest(JSONObject body) {
        new WSTask(URL_SHORTENER, _context.getResources().getString(R.string.url_acortador), body, null).execute();
    }

    /**
     * Plain concatenation, so the slash between base and action must come from one of them and
     * params must already be URL-encoded; for example, a base ending in "/api", action "/x" and
     * params "a=1" give ".../api/x?a=1".
     */
    private String getUrl(String action, String params) {
        String url = _context.getResources().getString(R.string.url_servicio) + action;
        if (params != null && !params.isEmpty())
            url += "?" + params;
        return url;
    }

    /**
     * GET si body es null, si no POST con el JSON.
     */
    private class WSTask extends AsyncTask<Void, Void, String> {

        private String _action;
        private String _url;
        private JSONObject _body;
        private Object _tag;
        /**
         * Set only in doInBackground; a non-null value makes onPostExecute report an error and
         * ignore the null result.
         */
        private String _error;

        WSTask(String action, String url, JSONObject body, Object tag) {
            _action = action;
            _url = url;
            _body = body;
            _tag = tag;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                // Proxy.NO_PROXY makes the connection ignore any system proxy setting.
                conn = (HttpURLConnection) new URL(_url).openConnection(Proxy.NO_PROXY);
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                if (_body != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // The body has to be written before getResponseCode, which is the call that
                    // completes the request.
                    OutputStream out = conn.getOutputStream();
                    out.write(_body.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                int code = conn.getResponseCode();
                // Any status outside 200..299 becomes an error text, for example "HTTP 404", and
                // the response body is not read.
                if (code < 200 || code >= 300) {
                    _error = String.format("HTTP %d", code);
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Reads 4 KB chunks until end of stream, then decodes the whole buffer as UTF-8 at
                // once, so multi-byte characters split across chunks stay intact.
                while ((n = in.read(chunk)) != -1)
                    buffer.write(chunk, 0, n);
                in.close();
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // Some exceptions have a null message, so toString is used instead, which keeps
                // _error non-null and the error path taken.
                _error = e.getMessage() != null ? e.getMessage() : e.toString();
                return null;
            } finally {
                // Runs on every path, including the early return for an HTTP error status.
                if (conn != null)
                    conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // This state is what the listener receives as its tag argument, so its getData returns
            // the tag given to sendGet or sendPost.
            WSLauncherState state = new WSLauncherState(_action, _tag);
            if (_error != null) {
                _listener.requestFinishedWithError(_error, _action, state);
                return;
            }
            JSONObject json;
            try {
                // The body must be a JSON object; an empty body or a top-level array fails here
                // and is reported with a fixed message.
                json = new JSONObject(result);
            } catch (JSONException e) {
                _listener.requestFinishedWithError("Respuesta no válida del servidor.", _action, state);
                return;
            }
            _listener.responseReceived(json, _action, state);
        }
    }
}
