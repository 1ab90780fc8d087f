/*
 * Process-wide disk cache over DiskLruCache that stores one value per key, either a string or a
 * Java-serialized object. getInstance creates the single instance lazily with double-checked
 * locking. The constructor opens the cache in a ZERO_AD_SDK_LRUCACHE folder under the app data
 * cache path, with the app version code as its version, one value per entry and a 100 MB limit. If
 * opening fails, diskCache stays null, so each read returns null and each write or remove does
 * nothing. String reads and writes are synchronized on the instance, while the serializable and
 * remove methods are not.
 */
package com.zero.ta.common.util;

import android.support.annotation.Nullable;

import com.transsion.core.utils.AppUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class CacheUtil {

    private static volatile CacheUtil instance;
    private static DiskLruCache diskCache;

    private CacheUtil() {
        try {
            // The size limit is 100 * 1024 * 1024 = 104,857,600 bytes.
            diskCache = DiskLruCache.open(getCacheDir(), AppUtil.getVersionCode(), 1, 100 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static CacheUtil getInstance() {
        // The volatile instance field lets the unlocked first check see only a fully built object;
        // the second check inside the lock stops two threads from both constructing one.
        if (instance == null) {
            synchronized (CacheUtil.class) {
                if (instance == null) {
                    instance = new CacheUtil();
                }
            }
        }
        return instance;
    }

    @Nullable
    public synchronized String getString(String key) {
        // An unopened or closed cache reads as a miss.
        if (diskCache == null || diskCache.isClosed()){
            return null;
        }

        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            // Index 0 is the only value slot, matching the value count of 1 passed to open.
            String s = snapshot.getString(0);
            AdLogUtil.TAN.d("get content successful.key="+key+", value="+s);
            return s;
        } catch (IOException e){
            AdLogUtil.TAN.e("read cache error: " + e.toString());
            return null;
        }
    }


    public synchronized void putString(String key, String value){
        if (diskCache == null || diskCache.isClosed()){
            return;
        }

        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            // A null editor skips the write without any log entry.
            if (editor == null) {
                return;
            }
            editor.set(0, value);
            // The edit is committed first, then flush writes the cache state to disk before
            // success is logged.
            editor.commit();
            diskCache.flush();
            AdLogUtil.TAN.d("put content successful. key="+key);
        } catch (IOException e){
            // Aborting discards a partly written value, so the entry doesn't keep a half-written
            // value.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException e1) {
                    AdLogUtil.TAN.e("write cache error: " + e.toString());
                }
            }
        }
    }


    /**
     * Unlike the string methods, this is not synchronized.
     */
    public void putSerializable(String key, Serializable obj) {
        if (diskCache == null || diskCache.isClosed()){
            return;
        }
        ObjectOutputStream oos = null;
        DiskLruCache.Editor editor = null;
        try {
                editor = diskCache.edit(key);
                // As in putString, a null editor skips the write without notice.
                if(editor != null) {
                    OutputStream out = editor.newOutputStream(0);
                    // The object is written through the entry's stream at index 0 and flushed
                    // before commit; the stream is closed in finally whatever the outcome.
                    oos = new ObjectOutputStream(out);
                    oos.writeObject(obj);
                    oos.flush();
                    editor.commit();
                }
        } catch (IOException e) {
            e.printStackTrace();
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }finally {
            try {
                if(oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A cache that did not open, a missing entry, a read error or a class that can no longer be
     * loaded all give null.
     */
    public <T> T getAsSerializable(String key) {
        if (diskCache == null || diskCache.isClosed()){
            return null;
        }
        ObjectInputStream ois = null;
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            if (in == null) {
                return null;
            }
            ois = new ObjectInputStream(in);
            // The cast is unchecked, so a stored type that doesn't match T fails with
            // ClassCastException where the caller uses the result.
            return (T)ois.readObject();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(ois != null)
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void diskRemove(String key) {
        if (diskCache ==null || diskCache.isClosed()){
            return;
        }
        try {
            diskCache.remove(key);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * 要缓存到的路径
     */
    private File getCacheDir() {
        // The folder is created when it doesn't exist yet, before DiskLruCache opens it.
        File dir = new File(FileUtil.getAppDateCachePath(), "ZERO_AD_SDK_LRUCACHE");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }
}
