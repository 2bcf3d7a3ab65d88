// Stand-in: replaces BigImageViewer's FrescoImageLoader (com.github.piasy:FrescoImageLoader, not served;
// Fresco itself needs native code the JVM lacks). An ImageLoader for BigImageViewer 1.8.1 that fetches
// http(s) images through OkHttp into a cache file under the app's cache dir (a file:// uri or plain
// path is used as it is) and reports through the loader callbacks on the main thread. The Fresco
// stand-in's ImagePipeline.evictFromCache deletes the cache file named by cacheFile(uri).
package com.github.piasy.biv.loader.fresco;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.metadata.ImageInfoExtractor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike the library's loader, which reads through Fresco's image pipeline and its caches, http(s)
 * images are fetched with OkHttp into one file per uri under the app cache dir. Callbacks reach
 * the main thread only while their request is still the current one for its id.
 */
public final class FrescoImageLoader implements ImageLoader {
  private static final OkHttpClient CLIENT = new OkHttpClient();
  private static volatile File sCacheDir;

  private final Handler mMainHandler = new Handler(Looper.getMainLooper());
  /** The running request per requestId: its OkHttp call, or a plain token for a local file. */
  private final Map<Integer, Object> mRequests = new ConcurrentHashMap<>();

  private FrescoImageLoader(Context appContext) {
    sCacheDir = new File(appContext.getCacheDir(), "image_loader");
  }

  /**
   * Unlike the library's with, this starts no Fresco; it only sets the shared cache dir, and each
   * call makes a new loader.
   */
  public static FrescoImageLoader with(Context appContext) {
    return new FrescoImageLoader(appContext);
  }

  /** The cache file of a remote uri, or null before with() gave the cache dir. */
  public static File cacheFile(Uri uri) {
    File dir = sCacheDir;
    if (dir == null) return null;
    return new File(dir, UUID.nameUUIDFromBytes(uri.toString().getBytes(StandardCharsets.UTF_8)).toString());
  }

  @Override
  public void loadImage(final int requestId, Uri uri, final Callback callback) {
    cancel(requestId);
    String scheme = uri.getScheme();
    if (scheme == null || "file".equals(scheme)) {
      final Object token = new Object();
      mRequests.put(requestId, token);
      final File file = new File(scheme == null ? uri.toString() : uri.getPath());
      post(requestId, token, new Runnable() {
        @Override
        public void run() {
          mRequests.remove(requestId);
          if (file.isFile()) {
            callback.onCacheHit(ImageInfoExtractor.getImageType(file), file);
            callback.onSuccess(file);
          } else {
            callback.onFail(new FileNotFoundException(file.getPath()));
          }
        }
      });
      return;
    }
    // Schemes Fresco reads, such as content, res or asset, fail here with
    // IllegalArgumentException.
    if (!"http".equals(scheme) && !"https".equals(scheme)) {
      final Object token = new Object();
      mRequests.put(requestId, token);
      final Uri failed = uri;
      post(requestId, token, new Runnable() {
        @Override
        public void run() {
          mRequests.remove(requestId);
          callback.onFail(new IllegalArgumentException("Unsupported uri: " + failed));
        }
      });
      return;
    }
    final File file = cacheFile(uri);
    if (file.isFile()) {
      final Object token = new Object();
      mRequests.put(requestId, token);
      post(requestId, token, new Runnable() {
        @Override
        public void run() {
          mRequests.remove(requestId);
          callback.onCacheHit(ImageInfoExtractor.getImageType(file), file);
          callback.onSuccess(file);
        }
      });
      return;
    }
    final Call call = CLIENT.newCall(new Request.Builder().url(uri.toString()).build());
    mRequests.put(requestId, call);
    post(requestId, call, new Runnable() {
      @Override
      public void run() {
        callback.onStart();
        callback.onProgress(0);
      }
    });
    call.enqueue(new okhttp3.Callback() {
      @Override
      public void onFailure(Call c, IOException e) {
        fail(e);
      }

      @Override
      public void onResponse(Call c, Response response) {
        try {
          save(response, file, new Progress() {
            @Override
            public void onProgress(final int percent) {
              post(requestId, call, new Runnable() {
                @Override
                public void run() {
                  callback.onProgress(percent);
                }
              });
            }
          });
        } catch (IOException e) {
          fail(e);
          return;
        }
        post(requestId, call, new Runnable() {
          @Override
          public void run() {
            mRequests.remove(requestId);
            callback.onFinish();
            callback.onCacheMiss(ImageInfoExtractor.getImageType(file), file);
            callback.onSuccess(file);
          }
        });
      }

      private void fail(final IOException e) {
        post(requestId, call, new Runnable() {
          @Override
          public void run() {
            mRequests.remove(requestId);
            callback.onFinish();
            callback.onFail(e);
          }
        });
      }
    });
  }

  @Override
  public void prefetch(Uri uri) {
    String scheme = uri.getScheme();
    if (!"http".equals(scheme) && !"https".equals(scheme)) return;
    final File file = cacheFile(uri);
    if (file.isFile()) return;
    CLIENT.newCall(new Request.Builder().url(uri.toString()).build()).enqueue(new okhttp3.Callback() {
      @Override
      public void onFailure(Call c, IOException e) {
      }

      @Override
      public void onResponse(Call c, Response response) {
        try {
          save(response, file, null);
        } catch (IOException ignored) {
        }
      }
    });
  }

  @Override
  public void cancel(int requestId) {
    Object request = mRequests.remove(requestId);
    if (request instanceof Call) ((Call) request).cancel();
  }

  @Override
  public void cancelAll() {
    for (Integer requestId : mRequests.keySet()) cancel(requestId);
  }

  /** Runs r on the main thread if the request is still the current one for its requestId. */
  private void post(final int requestId, final Object request, final Runnable r) {
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mRequests.get(requestId) == request) r.run();
      }
    });
  }

  private interface Progress {
    void onProgress(int percent);
  }

  /** Writes the body to a temporary file, then renames it to the cache file. */
  private static void save(Response response, File file, Progress progress) throws IOException {
    try (ResponseBody body = response.body()) {
      if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + response.request().url());
      File dir = file.getParentFile();
      dir.mkdirs();
      File tmp = File.createTempFile(file.getName(), ".tmp", dir);
      try {
        long total = body.contentLength();
        long done = 0;
        int lastPercent = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
          byte[] buffer = new byte[8192];
          int n;
          while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            int percent = total > 0 ? (int) (done * 100 / total) : 0;
            if (progress != null && percent != lastPercent) {
              lastPercent = percent;
              progress.onProgress(percent);
            }
          }
        }
        if (!tmp.renameTo(file)) throw new IOException("Cannot write " + file);
      } finally {
        tmp.delete();
      }
    }
  }
}
