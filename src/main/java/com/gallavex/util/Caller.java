/*
 * A blocking HTTP GET helper. It opens a connection, rejects any status other than 200, reads the
 * whole body into memory in 4 KB chunks and decodes it as UTF-8. Every IOException along the way
 * is wrapped in a WSError, and the finally block disconnects the connection on success and on
 * failure alike.
 */
package com.gallavex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the web service.
 */
public class Caller {

    /**
     * GET request; returns the body as UTF-8 text.
     * 
     * @throws WSError when the request fails or the answer is not 200
     */
    public static String doGet(String url) throws WSError {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("GET");
            // getResponseCode is what actually sends the request. A non-200 code throws before the
            // body stream is opened, and the finally block still disconnects.
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new WSError("HTTP " + code + " for " + url);
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            // The WSError thrown at the status check is not an IOException, so it passes through
            // this catch unchanged instead of being wrapped a second time.
            throw new WSError("request failed: " + url, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
