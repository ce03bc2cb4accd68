/*
 * Sends GET requests for text, downloads files, and merges callers waiting on the same request.
 * Each callback is listed in requestMap under a key, the tag or else the URL, with a deadline in
 * requestTimeMap; the first result for a key goes to every listed callback and clears both
 * entries. A Timer started by the first getRequest has the Handler run checkTimeOut every 3 s,
 * which cancels keys past their deadline. The list form of getRequest tries URLs in turn until one
 * answers.
 */
package com.welvador.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class Network {
  private final static String TAG = "Network";
  /**
   * Pending requests are keyed by tag, or by URL when there is no tag. The entry is removed, and
   * then all callbacks under one key are notified once, so that a callback may ask for the same
   * key again.
   */
  private static HashMap<String, List<INetworkCallback>> requestMap = new HashMap<>();
  /**
   * Deadline in epoch ms per key: a 15 s timeout gives now + 15000.
   */
  private static HashMap<String, Long> requestTimeMap = new HashMap<>();

  private static boolean isRunningTimer = false;
  private final static Timer timer = new Timer();
  /**
   * The no-argument Handler binds to the Looper of the thread that first loads this class, so
   * timeout checks and the cancel callbacks they fire run there, not on the Timer thread.
   */
  private static Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {

      checkTimeOut();
      super.handleMessage(msg);
    }
  };

  /**
   * Needed before getRequest for disk caching; NetworkBuilder defaults made afterwards also take
   * these values.
   */
  public static void initCacheParams(Context context, NetworkConfig networkConfig) {
    CommonNetParamsConfig.setParams(context.getCacheDir(), networkConfig);
  }

  /**
   * Kept out of requestMap, so downloads are neither merged nor timed out. Errors report the
   * exception message, or a non-2xx status code as text, e.g. '404'.
   */
  public static void download(String url, final String fileName,
      INetworkCallback netRequestCallback) {
    NetStringService downloadService =
        ServiceGenerator.createService(NetStringService.class);
    Call<ResponseBody> call = downloadService.downloadFile(url);
    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
          try {
            DownLoadManager.writeResponseBodyToDisk(response.body(), fileName);
            netRequestCallback.onResponse(fileName);
          } catch (Exception ex) {
            netRequestCallback.onFailure(ex.getMessage());
          }
        } else {
          netRequestCallback.onFailure(response.code() + "");
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        //网络错误
        Log.e(TAG, " download error " + t.getMessage());
        netRequestCallback.onFailure(t.getMessage());
      }
    });
  }

  /**
   * A duplicate key still sends its own HTTP call; its callback only joins the list, the first
   * result notifies all, and the later one finds no entry and is dropped.
   */
  public static void getRequest(NetworkConfig networkConfig,
      final INetworkCallback netRequestCallback) {
    startTimer();
    final String strUrl = networkConfig.getUrl();
    final String key = addRequest(networkConfig, netRequestCallback);
    NetStringService getService = NetServiceFactory.getNetService(NetStringService.class,
        networkConfig);
    Call<String> call = getService.getStringResult(strUrl);

    call.enqueue(new retrofit2.Callback<String>() {
      @Override public void onFailure(Call<String> call, Throwable t) {
        Log.i(TAG, "single url request failed, no response: " + strUrl);
        onNetFailure(key, t.getMessage(), netRequestCallback);
      }

      @Override public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful()) {
          Log.i(TAG, "single url request, response: " + strUrl);
          onNetResponse(key, response.body(), netRequestCallback);
        } else {
          Log.i(TAG, "single url request failed, wrong response: " + strUrl);
          onNetFailure(key, response.code() + "", netRequestCallback);
        }
      }
    });
  }

  /**
   * Reports the first success or the last URL's error; a null or empty list returns without a
   * callback. The caller waits under the list key with a timeout of URL count times the per-URL
   * timeout: 3 URLs at 15 s give 45 s.
   */
  public static void getRequest(List<String> urls, NetworkConfig networkConfig,
      final INetworkCallback netRequestCallback) {
    if (urls == null || urls.size() <= 0) {
      return;
    }

    final String key = getKey(urls, networkConfig.getTag());
    addRequest(new NetworkConfig.NetworkBuilder().setTag(key)
        .setConnTimeout(urls.size() * networkConfig.getConnTimeout())
        .build(), netRequestCallback);

    getRequest(urls, 0, networkConfig, netRequestCallback);
  }

  private static void getRequest(final List<String> urls, final int index,
      final NetworkConfig networkConfig, final INetworkCallback netRequestCallback) {
    final String strUrl = urls.get(index);
    // This sets the URL on the caller's own config through its live builder.
    networkConfig.builder().setUrl(strUrl);
    final String key = getKey(urls, networkConfig.getTag());

    // Each attempt is an inner request keyed by its URL plus 'iterate' and timed out by itself;
    // this bridge callback forwards to the outer key.
    getRequest(new NetworkConfig.NetworkBuilder().setUrl(networkConfig.getUrl())
        .setConnTimeout(networkConfig.getConnTimeout())
        .setTag(strUrl + "iterate")
        .build(), new INetworkCallback() {
      @Override public void onResponse(String response) {
        Log.i(TAG, "urls iterate got: " + strUrl);
        onNetResponse(key, response, netRequestCallback);
      }

      @Override public void onFailure(String errorMsg) {
        Log.i(TAG, "urls iterate failed: " + errorMsg);
        // Any failure, the 'request canceled' of a per-attempt timeout included, moves on to the
        // next URL. Once the outer key is canceled or timed out, its callers are not told again.
        if (index + 1 < urls.size()) {
          getRequest(urls, index + 1, networkConfig, netRequestCallback);
        } else {
          onNetFailure(key, errorMsg, netRequestCallback);
        }
      }
    });
  }

  /**
   * Only a key's first callback sets the deadline, from the timeout in seconds; later ones join
   * the list without extending it.
   */
  private static String addRequest(NetworkConfig networkConfig,
      INetworkCallback netRequestCallback) {
    String key = getKey(networkConfig);

    if (requestMap.containsKey(key)) {
      requestMap.get(key).add(netRequestCallback);
    } else {
      List<INetworkCallback> callbacks = new ArrayList<INetworkCallback>();
      callbacks.add(netRequestCallback);
      requestMap.put(key, callbacks);
      requestTimeMap.put(key, System.currentTimeMillis() + networkConfig.getConnTimeout() * 1000);
    }

    return key;
  }

  private static String getKey(NetworkConfig networkConfig) {
    final String strUrl = networkConfig.getUrl();
    String key = strUrl;
    if (networkConfig.getTag() != null && !networkConfig.getTag().isEmpty()) {
      key = networkConfig.getTag();
    }

    return key;
  }

  private static String getKey(List<String> urls, String preferKey) {
    String key = "";
    if (preferKey != null && !preferKey.isEmpty()) {
      key = preferKey;
    } else {
      if (urls != null && urls.size() > 0) {
        key += urls.get(0);
      }

      if (urls != null && urls.size() > 1) {
        key += urls.get(1);
      }
    }

    return key;
  }

  private static void onNetResponse(String key, String data,
      INetworkCallback netRequestCallback) {
    if (!requestMap.containsKey(key) || requestMap.get(key) == null) {
      return;
    }
    List<INetworkCallback> callbacks = requestMap.get(key);
    removeRequest(key);
    for (INetworkCallback callback : callbacks) {
      callback.onResponse(data);
    }
  }

  private static void onNetFailure(String key, String errorMsg,
      INetworkCallback netRequestCallback) {
    if (!requestMap.containsKey(key)) return;
    List<INetworkCallback> callbacks = requestMap.get(key);
    removeRequest(key);
    for (INetworkCallback callback : callbacks) {
      callback.onFailure(errorMsg);
    }
  }

  /**
   * Uses the same key rule as the list form of getRequest, so the same URLs and tag cancel that
   * request.
   */
  public static void cancelRequest(List<String> urls, String preferKey) {
    String key = getKey(urls, preferKey);
    cancelRequest(key);
  }

  public static void cancelRequest(String key) {
    cancelRequest(key, key);
  }

  /**
   * Only preferKey is read. The HTTP call is not stopped; its late result is dropped unless the
   * key was registered again.
   */
  public static void cancelRequest(String key, String preferKey) {
    if (!requestMap.containsKey(preferKey) || requestMap.get(preferKey) == null) {
      return;
    }

    List<INetworkCallback> callbacks = requestMap.get(preferKey);
    removeRequest(preferKey);
    for (INetworkCallback callback : callbacks) {
      callback.onFailure("request canceled");
    }
  }

  private static void removeRequest(String key) {
    if (requestMap.containsKey(key) && requestMap.get(key) != null) {
      requestMap.remove(key);
      requestTimeMap.remove(key);
    }
  }

  private static void checkTimeOut() {
    // Keys are copied because cancelRequest removes from requestTimeMap, which would break
    // iterating its live key set.
    List<String> keys = new ArrayList<String>(requestTimeMap.keySet());
    if (keys != null && keys.size() > 0) {
      for (String key : keys) {
        if (requestTimeMap.get(key) != null
            && requestTimeMap.get(key) < System.currentTimeMillis()) {
          cancelRequest(key);
        }
      }
    }
  }

  private static void startTimer() {
    if (!isRunningTimer) {
      isRunningTimer = true;
      TimerTask timerTask = new TimerTask() {
        @Override public void run() {
          Message msg = new Message();
          msg.what = 1;
          handler.sendMessage(msg);
        }
      };
      // First run after 3 s, then every 3 s, so a timeout is caught up to about 3 s late.
      timer.schedule(timerTask, 3000, 3000);
    }
  }
}
