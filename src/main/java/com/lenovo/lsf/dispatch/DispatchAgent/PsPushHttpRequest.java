package com.lenovo.lsf.dispatch.DispatchAgent;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Plain HTTP requests for the dispatch agent. The body is read whole, so the connection is closed
 * before the caller parses it.
 */
public class PsPushHttpRequest {
    private final boolean useProxy;

    /**
     * @param useProxy true to go through the system's proxy, false to connect directly
     */
    public PsPushHttpRequest(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public PsPushHttpReturn executeHttpGet(Context context, String url) {
        PsPushHttpReturn ret = new PsPushHttpReturn();
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) (useProxy ? u.openConnection() : u.openConnection(Proxy.NO_PROXY));
            conn.setRequestMethod("GET");
            ret.code = conn.getResponseCode();
            InputStream in = ret.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            ret.reader = new StringReader(body.toString("UTF-8"));
        } catch (Exception e) {
            ret.code = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ret;
    }
}
