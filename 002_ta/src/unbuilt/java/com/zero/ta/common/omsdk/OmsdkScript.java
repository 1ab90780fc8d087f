/*
 * Holds the Open Measurement service script in a static field and keeps it current. initScript
 * loads it from bundled assets or from a downloaded cache file, depending on the stored version.
 * downloadScript fetches a new file and then reloads from disk, and injectScript inserts the
 * script into ad HTML. Loading runs on a pool thread and assigns script only when the read
 * completes, so script is null until the first load finishes and keeps its old value during a
 * reload.
 */
package com.zero.ta.common.omsdk;

import android.text.TextUtils;
import android.util.Log;

import com.iab.omid.library.transsion.ScriptInjector;
import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.DownloadEngine;
import com.transsion.http.HttpClient;
import com.transsion.http.RequestCall;
import com.transsion.http.builder.DownloadRequestBuilder;
import com.transsion.http.impl.DownloadCallback;
import com.transsion.http.util.IOUtil;
import com.zero.ta.common.util.FileUtil;
import com.zero.ta.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OmsdkScript {
    public static String script = null;
    /**
     * Starts as the bundled script's version; initScript replaces it from preferences, and a
     * successful download replaces it again.
     */
    public static String version = "1.3.7";

    public static void initScript() {
        version = com.zero.adx.data.storage.AdxSharedPrefs.get().getString("omsdk_version", "1.3.7");

        // Any stored version other than the bundled one means the script was downloaded to the
        // cache, so it is read from disk; the default version reads from assets. For example,
        // after downloadScript stores a different version, the next initScript reads the cache
        // file.
        if (!version.equals("1.3.7")) {
            loadScriptFromDisk();
        } else {
            loadScriptFromAssets();
        }
    }

    private static void loadScriptFromAssets() {
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    Logger.mainLogger.d("read omid js from assets");
                    is = CoreUtil.getContext().getAssets().open("omsdk_v1.js");
                    script = IOUtil.readStr(is, "utf-8");
                    Logger.mainLogger.d("read omid js from assets finished");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private static void loadScriptFromDisk() {
        Logger.mainLogger.d("read omid js from disk");
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String cacheFilePath = getCacheFilePath();
                // An empty cache path aborts quietly and leaves script unchanged.
                if (TextUtils.isEmpty(cacheFilePath)) {
                    return;
                }

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(cacheFilePath);
                    script = IOUtil.readStr(fis, "utf-8");
                    Logger.mainLogger.d("read omid js from disk finished");
                } catch (Throwable throwable) {
                    Logger.diskLogger.e(Log.getStackTraceString(throwable));
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Logger.diskLogger.e(Log.getStackTraceString(e));
                        }
                    }
                }
            }
        });
    }

    private static String getCacheFilePath() {
        return FileUtil.getFilePath(CoreUtil.getContext(), "omid.js");
    }

    /**
     * The version parameter shadows the static field. It is written to preferences and to the
     * field only in onSuccess, so a failed download leaves both unchanged and the old script in
     * use.
     */
    public static void downloadScript(final String version, String url) {
        Logger.mainLogger.d("!!!!!!!!!start download new omid js,version: " + version + " url: " + url);
        String cacheFilePath = getCacheFilePath();
        if (TextUtils.isEmpty(cacheFilePath) || TextUtils.isEmpty(url)) {
            Logger.mainLogger.e("getCacheFilePath or url is empty");
            return;
        }

        // The url also serves as the request tag. The download is written straight to the cache
        // path that loadScriptFromDisk later reads.
        DownloadRequestBuilder builder = (DownloadRequestBuilder) HttpClient.download(CoreUtil.getContext())
                .pathname(cacheFilePath).tag(url)
                .log(true)
                .url(url);
        RequestCall request = builder.build();
        DownloadEngine.getEngine().execute(request, new DownloadCallback() {
            public void onSuccess(String tag, File file) {
                Logger.mainLogger.d("download new version omid js，success");
                com.zero.adx.data.storage.AdxSharedPrefs.get().putString("omsdk_version", version);
                OmsdkScript.version = version;
                loadScriptFromDisk();
            }

            public void onFailure(String tag, String cause) {
                Logger.mainLogger.d("download new version omid js，failed:" + cause);
            }

            public void onLoading(String tag, long current, long total) {
            }
        });
    }

    public static String injectScript(String mraidbody) {
        String js = null;
        try {
            Logger.mainLogger.d("start inject omid js...");
            // Any exception during injection is logged and null is returned instead of the HTML,
            // so callers receive null rather than the original body.
            js = ScriptInjector.injectScriptContentIntoHtml(script, mraidbody);
            Logger.mainLogger.d("inject omid js finished");
        } catch (Throwable throwable) {
            Logger.mainLogger.e(throwable != null ? throwable.getLocalizedMessage() : "");
        }
        return js;
    }
}
