/*
 * Runs UpdateAndCheckService against a local HTTP server that serves files from a temporary
 * folder. Each test writes a manifest and zip patches into that folder, points the service at
 * their URLs, and then waits on the reports queue. The listener fills that queue from the
 * service's thread with either "success" or the HsCheckUpdateException, while progress goes into
 * volatile fields. check() reports an exception when files differ from the manifest and sets
 * fullUpdate when no local file matches. update() then fetches the partial or the full patch and
 * unpacks it into files/data, where read() looks.
 */
package com.wellebex.hybrid.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.wellebex.server.ResourceUpdateStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The splash's resource update against the update-server stand-in on 127.0.0.1: copy of
 * assets/www on first run, manifest check, download and unpack of the patch. The manifest's
 * CommonApplication does not compile yet, hence the plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateAndCheckServiceTest {
    /**
     * A fresh folder per test, deleted afterwards, so served files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ResourceUpdateStandIn server;
    private File served;
    private Context context;
    private File data;
    /**
     * Callbacks come from the service's thread; the queue lets the test thread block until one
     * arrives, in arrival order.
     */
    private final BlockingQueue<Object> reports = new LinkedBlockingQueue<Object>();
    /**
     * Written by the service's thread and read by the test thread, hence volatile; only the last
     * progress call is kept.
     */
    private volatile long progressDone;
    private volatile long progressTotal;

    /** Reports in the order they come, as QiiCommonSplashActivity's listener gets them. */
    private final HsCheckUpdateServiceListener listener = new HsCheckUpdateServiceListener() {
        @Override
        public void onError(HsCheckUpdateException e) {
            reports.add(e);
        }

        @Override
        public void onProgress(long bytesDone, long bytesTotal) {
            progressDone = bytesDone;
            progressTotal = bytesTotal;
        }

        @Override
        public void onSuccess(Object result) {
            reports.add("success");
        }
    };

    @Before
    public void startServer() throws Exception {
        served = tmp.newFolder("served");
        // Port 0 lets the system choose a free port, and server.getUrl() supplies the resulting
        // address.
        server = new ResourceUpdateStandIn(0, served);
        context = RuntimeEnvironment.getApplication();
        // The folder the service copies assets into and unpacks patches into, as the read()
        // assertions show.
        data = new File(context.getFilesDir(), "data");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Object nextReport() throws InterruptedException {
        // poll returns null after 20 seconds, and the assertion turns that into a failure with a
        // message instead of a hang.
        Object report = reports.poll(20, TimeUnit.SECONDS);
        assertNotNull("no report from the service", report);
        return report;
    }

    private static String md5(byte[] bytes) throws Exception {
        // Signum 1 keeps the digest non-negative, and %032x pads with leading zeros, so a digest
        // whose first byte is 0x0f prints as "0f…" with all 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private void serve(String path, byte[] bytes) throws Exception {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /**
     * Arguments come in path/content pairs; an odd count would throw at pathAndContent[i + 1].
     * Each entry records the md5 of the content the file should end up with.
     */
    private void serveManifest(String... pathAndContent) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<manifest>\n");
        for (int i = 0; i < pathAndContent.length; i += 2) {
            xml.append("  <file path=\"").append(pathAndContent[i]).append("\" md5=\"")
                    .append(md5(pathAndContent[i + 1].getBytes(UTF_8))).append("\"/>\n");
        }
        serve("update/release/manifest.xml", xml.append("</manifest>\n").toString().getBytes(UTF_8));
    }

    private File serveZip(String path, String... nameAndContent) throws Exception {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        // Closing the stream in try-with-resources writes the zip's central directory, without
        // which the service could not read the entries.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < nameAndContent.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameAndContent[i]));
                zip.write(nameAndContent[i + 1].getBytes(UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(data, path).toPath()), UTF_8);
    }

    @Test
    public void firstRunCopiesAssetsThenPartialPatchUpdatesChangedFiles() throws Exception {
        UpdateAndCheckService service = new UpdateAndCheckService(context, "www", listener);
        // First-run copy of the shipped www assets into data; the shipped info.json is kept to
        // serve back unchanged.
        service.copyAssetsFile(context);
        String shipped = read("channel/info.json");
        assertTrue(new File(data, "error.html").isFile());

        // Two files change and info.json stays as shipped, so only part of the local copy is out
        // of date.
        serveManifest("error.html", "<p>new error page</p>", "index.html", "<p>index</p>",
                "channel/info.json", shipped);
        // The partial patch holds only the two changed files.
        File patch = serveZip("update/part", "error.html", "<p>new error page</p>", "index.html", "<p>index</p>");
        service.setMainfestURL(server.getUrl() + "update/release/manifest.xml");

        service.check();
        assertTrue(nextReport() instanceof HsCheckUpdateException);
        // An exception report means an update is needed; fullUpdate stays false because at least
        // one local file (info.json) matches.
        assertFalse(service.fullUpdate);

        // Nothing is served at the full-update URL, so the success below can only come from the
        // partial patch at this URL.
        service.setUpdateURL(server.getUrl() + "update/part?src=com.wellebex.qii");
        service.setFullUpdateURL(server.getUrl() + "update/release/update.zip");
        service.update();
        assertEquals("success", nextReport());
        assertEquals("<p>new error page</p>", read("error.html"));
        assertEquals("<p>index</p>", read("index.html"));
        assertEquals(shipped, read("channel/info.json"));
        // Both progress figures end at the patch's byte length, so the last progress call reports
        // the whole download.
        assertEquals(patch.length(), progressTotal);
        assertEquals(patch.length(), progressDone);

        service.check();
        // After the patch every file matches the manifest, so the same check now reports success.
        assertEquals("success", nextReport());
    }

    @Test
    public void withNoMatchingLocalFileTheFullPatchIsFetched() throws Exception {
        UpdateAndCheckService service = new UpdateAndCheckService(context, "www", listener);
        serveManifest("index.html", "<p>index</p>");
        // No assets were copied, so no local file matches and the full patch, not the partial one,
        // has to be served.
        serveZip("update/release/update.zip", "index.html", "<p>index</p>");
        service.setMainfestURL(server.getUrl() + "update/release/manifest.xml");

        service.check();
        assertTrue(nextReport() instanceof HsCheckUpdateException);
        assertTrue(service.fullUpdate);

        service.setUpdateURL(server.getUrl() + "update/part");
        service.setFullUpdateURL(server.getUrl() + "update/release/update.zip");
        service.update();
        assertEquals("success", nextReport());
        assertEquals("<p>index</p>", read("index.html"));
    }

    @Test
    public void failedManifestOrPatchDownloadIsReportedToTheListener() throws Exception {
        UpdateAndCheckService service = new UpdateAndCheckService(context, "www", listener);
        service.setMainfestURL(server.getUrl() + "update/release/manifest.xml");
        // Nothing is served yet, so the manifest request fails and the exception's cause reads
        // "HTTP 404".
        service.check();
        Object report = nextReport();
        assertTrue(report instanceof HsCheckUpdateException);
        assertEquals("HTTP 404", ((HsCheckUpdateException) report).getCause().getMessage());

        service.setUpdateURL(server.getUrl() + "update/part");
        service.update();
        assertTrue(nextReport() instanceof HsCheckUpdateException);
        // The failed patch download also leaves no file unpacked into data.
        assertFalse(new File(data, "index.html").exists());
    }
}
