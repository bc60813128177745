/*
 * Keeps local web content under files/data in line with a server. copyAssetsFile seeds the
 * directory from the bundled asset tree at wwwDir. check fetches the manifest and hashes the
 * matching local files. update downloads a zip and extracts it over the directory. check stores
 * its verdict in fullUpdate, and update reads it when called to choose between fullUpdateURL and
 * updateURL, so update should follow a finished check. Each call to check or update starts a new
 * thread. copy does the writing for all three paths but reports progress only for the download.
 */
package com.wellebex.hybrid.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 本地网页资源（files/data/）的检查与更新
 * <ul>
 * <li>copyAssetsFile：第一次运行时把assets下的www目录复制到files/data/</li>
 * <li>check：下载manifest，逐个比对文件的md5；全部一致时onSuccess，否则onError，
 * 并在本地没有一个文件一致时置fullUpdate（需要全量包）</li>
 * <li>update：下载更新包（zip）并解压到files/data/，过程中回调onProgress</li>
 * </ul>
 * manifest格式：&lt;manifest&gt;&lt;file path="相对files/data/的路径" md5="..."/&gt;...&lt;/manifest&gt;
 * check和update在后台线程中执行，回调也在该线程中。
 */
public class UpdateAndCheckService {
    /** check的结果：true时应下载全量包 */
    public boolean fullUpdate = false;

    /**
     * Asset path of the tree that copyAssetsFile copies, relative to the assets root.
     */
    private final String wwwDir;
    /**
     * Manifest paths and zip entries are resolved against this directory.
     */
    private final File docRoot;
    private final HsCheckUpdateServiceListener listener;
    private String manifestURL;
    private String updateURL;
    private String fullUpdateURL;

    public UpdateAndCheckService(Context context, String wwwDir, HsCheckUpdateServiceListener listener) {
        this.wwwDir = wwwDir;
        this.listener = listener;
        this.docRoot = new File(context.getFilesDir(), "data");
    }

    public void setMainfestURL(String url) {
        this.manifestURL = url;
    }

    public void setUpdateURL(String url) {
        this.updateURL = url;
    }

    public void setFullUpdateURL(String url) {
        this.fullUpdateURL = url;
    }

    /**
     * 复制assets/www/下的全部文件到files/data/，已有的同名文件被覆盖
     */
    public void copyAssetsFile(Context context) {
        try {
            // Any IOException stops the copy where it occurred and is only printed, so files/data
            // may be left partly filled.
            copyAssets(context.getAssets(), wwwDir, docRoot);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyAssets(AssetManager assets, String path, File target) throws IOException {
        // A path that list reports children for is mirrored as a directory, and any other path is
        // opened as a file. Example: wwwDir "www" holding index.html and js/app.js yields
        // files/data/index.html and files/data/js/app.js.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            target.mkdirs();
            for (String child : children) {
                copyAssets(assets, path + "/" + child, new File(target, child));
            }
        } else {
            InputStream in = assets.open(path);
            try {
                copy(in, target, 0);
            } finally {
                in.close();
            }
        }
    }

    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // total counts the manifest's file entries; differ counts those whose local
                    // copy is missing or has a different MD5.
                    int total = 0;
                    int differ = 0;
                    HttpURLConnection conn = open(manifestURL);
                    try {
                        XmlPullParser parser = Xml.newPullParser();
                        parser.setInput(conn.getInputStream(), "UTF-8");
                        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                            if (type == XmlPullParser.START_TAG && "file".equals(parser.getName())) {
                                total++;
                                File local = new File(docRoot, parser.getAttributeValue(null, "path"));
                                // md5 produces lowercase hex, so the comparison ignores case. A
                                // missing md5 attribute gives null, which counts as differing.
                                if (!local.isFile() || !md5(local).equalsIgnoreCase(parser.getAttributeValue(null, "md5"))) {
                                    differ++;
                                }
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                    // An empty manifest also ends here because differ stays 0; fullUpdate keeps
                    // its previous value.
                    if (differ == 0) {
                        listener.onSuccess(manifestURL);
                    } else {
                        // Example: 5 of 5 files differing sets fullUpdate; 3 of 5 clears it.
                        fullUpdate = differ == total;
                        listener.onError(new HsCheckUpdateException(differ + " of " + total + " files need an update"));
                    }
                } catch (Exception e) {
                    // Any failure, such as a non-200 status, a parse error or a file that can't be
                    // hashed, reports through onError and leaves fullUpdate unchanged.
                    listener.onError(new HsCheckUpdateException("manifest check failed: " + manifestURL, e));
                }
            }
        }).start();
    }

    public void update() {
        // Read on the calling thread when update is called, so a check still running at that
        // moment does not affect the choice.
        final String url = fullUpdate ? fullUpdateURL : updateURL;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The zip is written next to files/data, not inside it. The finally deletes it
                // whether or not the update succeeded.
                File zip = new File(docRoot.getParentFile(), "update.zip");
                try {
                    HttpURLConnection conn = open(url);
                    try {
                        InputStream in = conn.getInputStream();
                        try {
                            // getContentLength is -1 when the server sends no length, and copy
                            // then reports no progress.
                            copy(in, zip, conn.getContentLength());
                        } finally {
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    // Extraction starts only after the whole download is on disk. A failure during
                    // extraction leaves already extracted files in place.
                    unzip(zip);
                    listener.onSuccess(docRoot.getAbsolutePath());
                } catch (Exception e) {
                    listener.onError(new HsCheckUpdateException("update failed: " + url, e));
                } finally {
                    zip.delete();
                }
            }
        }).start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are in milliseconds: 15 s to connect, 30 s per read. getResponseCode sends the
        // request, so a non-200 status fails here with the connection closed.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            int code = conn.getResponseCode();
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        return conn;
    }

    /**
     * 写入文件；total大于0时按已写入字节数回调onProgress
     */
    private void copy(InputStream in, File target, long total) throws IOException {
        // Creates missing parent directories for nested paths. Only the output is closed: unzip
        // relies on the ZipInputStream staying open for the next entry, where read returning -1
        // marks the end of the current entry.
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    listener.onProgress(done, total);
                }
            }
        } finally {
            out.close();
        }
    }

    private void unzip(File zip) throws IOException {
        // The trailing separator makes the prefix test exact. With docRoot .../files/data, the
        // entry "../data2/a.js" resolves to .../files/data2/a.js, fails the test and aborts the
        // update.
        String root = docRoot.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(docRoot, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    copy(in, target, 0);
                }
            }
        } finally {
            in.close();
        }
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, giving a 32-character string.
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
