/*
 * Stand-in for OkGo's GetRequest (com.lzy.net okgo is not served by any registry): only what the
 * app calls, a GET of the url on its own thread whose callback runs on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GetRequest<T> {
  public final String url;

  public GetRequest(String url) {
    this.url = url;
  }

  /** onSuccess with the body of a 2xx or 3xx answer, else onError. */
  public void execute(StringCallback callback) {
    new Thread(() -> {
      String body = null;
      boolean ok = true;
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
          if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode());
          try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            body = out.toString(StandardCharsets.UTF_8.name());
          }
        } finally {
          connection.disconnect();
        }
      } catch (IOException | RuntimeException e) {
        ok = false;
      }
      Response<String> response = new Response<>(body);
      boolean answered = ok;
      new Handler(Looper.getMainLooper()).post(() -> {
        if (answered) callback.onSuccess(response);
        else callback.onError(response);
      });
    }).start();
  }
}
