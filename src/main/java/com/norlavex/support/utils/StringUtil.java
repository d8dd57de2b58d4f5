/*
 * Downloads a URL's body on a fresh thread for each call, decodes it as UTF-8 and hands it to an
 * optional callback from that same thread.
 */
package com.norlavex.support.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 字符串工具
 */
public class StringUtil {

    public interface OnLoadStringCallback {
        void onLoaded(String string);
    }

    /**
     * 在后台线程读取地址的内容，读完后回调；失败时回调 ""
     */
    public static void uriToString(final String url, final OnLoadStringCallback callback) {
        // The callback runs on this worker thread, so a caller that touches views has to move back
        // to the UI thread itself.
        new Thread() {
            @Override
            public void run() {
                String result = "";
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second limits apply to connecting and to each read; a timeout ends up in
                    // the catch.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200 skips reading, so redirects and error responses
                    // leave result as it was.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        in.close();
                        // UTF-8 is used whatever charset the server declares.
                        result = out.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // Errors are only logged; control still falls through to the callback below.
                    LogUtil.debug("StringUtil -> uriToString():" + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (callback != null) {
                    callback.onLoaded(result);
                }
            }
        }.start();
    }
}
