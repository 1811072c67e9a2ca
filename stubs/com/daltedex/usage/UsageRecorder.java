// A stand-in for the library's usage-upload SDK (com.daltedex.usage), written from its callers.
// Recorded events are kept in memory; send() posts them as one JSON object to
// http://<server address>:<port>/usage/upload and drops them once the server answers 2xx.
package com.daltedex.usage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageRecorder {

    private static final String UPLOAD_PATH = "/usage/upload";

    private static AbsUsageAssist sAssist;

    private static final List<JSONObject> sEvents = new ArrayList<>();

    public static void initialize(AbsUsageAssist assist) {
        sAssist = assist;
    }

    /**
     * Forgets the assist and the events not yet sent.
     */
    public static void deinitialize() {
        sAssist = null;
        synchronized (sEvents) {
            sEvents.clear();
        }
    }

    public static void record(String type, String path, Map values) {
        Map<String, Object> event = new HashMap<>();
        event.put("type", type);
        event.put("path", path);
        event.put("time", System.currentTimeMillis());
        event.put("values", values);
        synchronized (sEvents) {
            sEvents.add(new JSONObject(event));
        }
    }

    /**
     * Uploads the recorded events: on a worker thread when background is true, otherwise in the
     * calling thread. Nothing happens before initialize.
     */
    public static void send(boolean background) {
        final AbsUsageAssist assist = sAssist;
        if (assist == null) {
            return;
        }
        if (background) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload(assist);
                }
            }).start();
        } else {
            upload(assist);
        }
    }

    private static void upload(AbsUsageAssist assist) {
        List<JSONObject> batch;
        synchronized (sEvents) {
            if (sEvents.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(sEvents);
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("token", assist.getToken());
            body.put("events", new JSONArray(batch));
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

            URL url = new URL("http://" + assist.getServerAddress() + ":" + assist.getHttpPort() + UPLOAD_PATH);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            int code = conn.getResponseCode();
            if (code / 100 == 2) {
                synchronized (sEvents) {
                    sEvents.removeAll(batch);
                }
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                assist.onTokenInvalid();
            }
        } catch (IOException | JSONException e) {
            // the events stay for the next send
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
