/*
 * Keeps one JSON string on disk in a fixed-name file under the given directory. writeContent and
 * writeContentNow recreate the file and write the timestamp and JSON. readIfNotExpired returns the
 * JSON only while timestamp plus lifespan is still in the future, and readContent and
 * readTimestamp each read one part unconditionally. writeContent and clear share a lock; the read
 * methods open the file without it.
 */
package com.ixvonix.lib;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * 将服务端返回的json 写入本地文件中. 第一行写入缓存的时间, 格式是 timestamp. 从第二行到文件结尾, 都是json串.
 */
public class FeatureDiskCache implements Closeable {
    private static final String TAG = "FC.Cache";

    private static final String CACHE_FILE_NAME = ".feature_config_disk_cache";

    private final Object lock = new Object();
    private File cacheFile;

    public FeatureDiskCache(File path) {
        cacheFile = new File(path, CACHE_FILE_NAME);
    }

    /**
     * Deletes any existing file, creates missing parent directories, then creates an empty file.
     * Returns whether createNewFile succeeded, treating an IOException as false.
     */
    private boolean prepareCacheFile() {
        if (cacheFile.exists() && cacheFile.isFile()) {
            cacheFile.delete();
        }
        if (!cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }

        boolean ret = false;
        if (!cacheFile.isFile() || !cacheFile.exists()) {
            try {
                ret = cacheFile.createNewFile();
            } catch (IOException ignore) {
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 1.如果没有文件, 返回 null
     * 2.如果第一行为空或时间过期, 返回 null
     * 3.如果读取文件出现exception, 返回 null
     */
    public String readIfNotExpired(long lifespan) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cacheFile));
            String firstLine = reader.readLine();
            if (TextUtils.isEmpty(firstLine)) {
                return null;
            }

            long lastModified = Long.parseLong(firstLine);
            // Example: written at 1,000 with a lifespan of 500, a read at 1,499 returns the JSON
            // but a read at 1,500 returns null. A non-numeric first line throws
            // NumberFormatException, which the catch below turns into null.
            if ((lastModified + lifespan) <= System.currentTimeMillis()) {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            String temp;
            // Lines are rejoined with \n, so a trailing newline in the stored JSON is lost. A file
            // holding only the timestamp line yields an empty string, not null.
            while ((temp = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(temp);
            }
            return sb.toString();
        } catch (Exception ignore) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * 读取json, 忽略首行
     *
     * @return json 文件内容, null 表示文件不存在或读取失败
     */
    public String readContent() {
        String content = null;
        // cacheFile is null after close(), so this returns null then instead of throwing.
        if (cacheFile == null || !cacheFile.exists() || !cacheFile.isFile()) {
            return content;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cacheFile));
            // 忽略首行
            reader.readLine();
            String temp;
            StringBuilder sb = new StringBuilder();
            while ((temp = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(temp);
            }
            content = sb.toString();
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Read failed!", e);
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignore) {
            }
        }
        return content;
    }

    /**
     * 读取缓存时间, 无效时间返回0
     */
    public long readTimestamp() {
        long ret = 0;
        if (!cacheFile.exists() || !cacheFile.isFile()) {
            return ret;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cacheFile));
            String dateStamp = reader.readLine();
            if (TextUtils.isEmpty(dateStamp)) {
                return ret;
            }
            // A non-numeric line throws here; the catch logs it and ret stays 0.
            ret = Long.parseLong(dateStamp);
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Get lastModifiedTime failed!", e);
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    /**
     * 写入缓存的json字符串, 写入前会清空缓存文件内容
     */
    public boolean writeContent(long timeStamp, String json) {
        boolean suc = false;
        BufferedWriter writer = null;
        FileOutputStream fos = null;
        synchronized (lock) {
            prepareCacheFile();
            try {
                // append=false truncates the file, which prepareCacheFile has just recreated, so
                // it holds only what is written below.
                fos = new FileOutputStream(cacheFile, false);
                writer = new BufferedWriter(new OutputStreamWriter(fos));

                // FileReader in the readers and OutputStreamWriter here both use the platform
                // default charset, so the two sides agree.
                writer.write(String.valueOf(timeStamp));
                writer.newLine();
                // A null json makes write throw and the method return false. Closing the writer in
                // finally still flushes the timestamp line already buffered.
                writer.write(json);
                writer.flush();

                suc = true;
            } catch (Exception e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "write failed!", e);
                }
            } finally {
                try {
                    if (writer != null) {
                        // Closing the writer also closes fos, so the second close has nothing left
                        // to release.
                        writer.close();
                    }
                } catch (Exception ignore) {
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return suc;
    }

    /**
     * 写入缓存的json字符串, 时间是当前系统时间. 写入前会清空缓存文件内容
     */
    public boolean writeContentNow(String json) {
        return writeContent(System.currentTimeMillis(), json);
    }

    public void clear() {
        synchronized (lock) {
            PrintWriter printWriter = null;
            try {
                // Opening a PrintWriter on the file truncates it to zero length. An empty first
                // line then makes readTimestamp return 0 and readIfNotExpired return null.
                printWriter = new PrintWriter(cacheFile);
                printWriter.write("");
            } catch (Exception e) {
                // If the file cannot be opened for writing it is deleted instead, which every
                // reader also treats as no cache.
                cacheFile.delete();
            } finally {
                try {
                    if (printWriter != null) {
                        printWriter.close();
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    @Override
    public void close() {
        cacheFile = null;
    }
}
