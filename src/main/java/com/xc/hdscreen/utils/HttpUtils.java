/*
 * Fetches an image synchronously with HttpURLConnection, so it blocks the calling thread. It sends
 * the cached session id as a PHPSESSID cookie, writes a body built by
 * HttpInferaceFactory.getPostNameParma from map, and decodes the reply into a Bitmap. It returns
 * null when the URL is malformed, I/O fails or the data cannot be decoded.
 */
package com.xc.hdscreen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xc.hdscreen.net.HttpInferaceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

    /**
     * 根据URL发送HTTP请求获取网络图片
     */
    public static Bitmap getNetWorkBitmap(String url, Map<String, String> map) {

        URL imgUrl = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;

        try {
            imgUrl = new URL(url);
            conn = (HttpURLConnection) imgUrl
                    .openConnection();
            conn.setDoInput(true);
            // Enabling output lets the parameter body be written; on Android this also makes
            // HttpURLConnection use POST instead of its default GET.
            conn.setDoOutput(true);
            // This cookie carries only the session id, without the language part that HTTPClients
            // adds.
            conn.setRequestProperty("Cookie", "PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""));
            conn.connect();
            String param = HttpInferaceFactory.getPostNameParma(map);
            System.out.println("httpResponse==== request param::::" + param);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(param.getBytes());
            } finally {
                os.close();
            }
            // getInputStream throws IOException for error status codes, which the catch below
            // turns into a null result.
            InputStream is = conn.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            System.out.println("bitmap connection MalformedURLException");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("bitmap connection IOException");
        } finally {
            // The connection is released on every path, including after a caught exception.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }


}
