/*
 * Robolectric tests that pin down the support utilities: FormatUtil's format checks and masking,
 * AppUtil's reversible encoding and manifest meta reads, FileUtil's property-file,
 * shared-preference, path and delete helpers, and StringUtil's asynchronous URL loading. The file
 * tests share no data, though they share a process. The URL test serves content from a local HTTP
 * server and passes callback results to the test thread through a blocking queue.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.os.Bundle;

import com.norlavex.support.components.EglsBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest {
    /**
     * JUnit gives each test a fresh, empty temporary root and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formatRules() {
        assertTrue(FormatUtil.isEmpty(null));
        assertTrue(FormatUtil.isEmpty(""));
        // A single space counts as not empty, so isEmpty looks at length, not trimmed content.
        assertFalse(FormatUtil.isEmpty(" "));

        assertTrue(FormatUtil.isEmail("player.one+x@mail.example.com"));
        assertFalse(FormatUtil.isEmail("player@mail"));
        assertFalse(FormatUtil.isEmail("player mail@example.com"));
        // The three rejections cover a domain without a dot, an inner space and an empty part
        // before the @.
        assertFalse(FormatUtil.isEmail("@example.com"));

        assertTrue(FormatUtil.isPhoneNumber("13812345678"));
        assertTrue(FormatUtil.isPhoneNumber("+66812345678"));
        assertFalse(FormatUtil.isPhoneNumber("12345"));
        assertFalse(FormatUtil.isPhoneNumber("138-1234-5678"));
        // Dashes are rejected, as are 5 and 16 digits, while 11 digits, and 11 digits after a plus
        // sign, pass.
        assertFalse(FormatUtil.isPhoneNumber("1234567890123456"));

        assertEquals("a****f@mail.com", FormatUtil.hideEmail("abcdef@mail.com"));
        // The first and last characters of the part before the @ are kept and the rest become
        // stars: "abcdef" becomes a, four stars, f. With two characters only the first survives:
        // "a*".
        assertEquals("a*@mail.com", FormatUtil.hideEmail("ab@mail.com"));
        assertEquals("138****5678", FormatUtil.hidePhoneNumber("13812345678"));
        // Eleven digits keep 3 in front and 4 at the end. Six digits keep 1 and 1. Both show four
        // stars.
        assertEquals("1****6", FormatUtil.hidePhoneNumber("123456"));

        assertTrue(FormatUtil.isEGLSOrderId("EG2024_0001-A"));
        assertFalse(FormatUtil.isEGLSOrderId("{\"order\":1}"));
        // Letters, digits, underscore and dash pass; JSON text and the empty string do not.
        assertFalse(FormatUtil.isEGLSOrderId(""));

        // Runs of spaces and tabs collapse and outer whitespace is dropped, so no empty tokens
        // appear.
        assertArrayEquals(new String[]{"138", "1234", "5678"}, FormatUtil.spliteWithSpace(" 138  1234\t5678 "));
        assertArrayEquals(new String[]{"abc"}, FormatUtil.spliteWithSpace("abc"));
    }

    @Test
    public void appCodecAndMetaDefaults() {
        String[] values = {"th.in.siamgame.ggplay.yxzh", "player@mail.com", "密码 ?/+=", ""};
        for (String value : values) {
            String encoded = AppUtil.enCode(value);
            // Encoded text may hold only letters, digits, underscore and dash, even for non-ASCII
            // and empty input, and must decode back to the input.
            assertTrue(encoded, encoded.matches("[A-Za-z0-9_-]*"));
            assertEquals(value, AppUtil.deCode(encoded));
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle meta = AppUtil.getAppMeta(activity);
        // The test manifest must declare EGLS_LIMIT_SIZE as 500; an absent key yields the caller's
        // default.
        assertEquals(500, meta.getInt("EGLS_LIMIT_SIZE", -1));
        assertEquals(-7, meta.getInt("NOT_A_KEY", -7));
        assertEquals(0, AppUtil.getPublishmentArea(activity));
        assertEquals(0, AppUtil.getPlatformServer(activity));
    }

    @Test
    public void propFilesAndSharedStrings() throws Exception {
        File file = new File(tmp.getRoot(), "version.prop");
        HashMap<String, String> saved = new HashMap<String, String>();
        saved.put("version", "1");
        saved.put("path", "maps/a b=c");
        // The round trip must keep a value containing a space and an equals sign.
        FileUtil.savePropFile(file, saved);
        HashMap<String, String> loaded = new HashMap<String, String>();
        FileUtil.loadPropFile(file, loaded);
        assertEquals(saved, loaded);

        HashMap<String, String> assets = new HashMap<String, String>();
        // Comment lines are skipped and spaces around '=' are trimmed, leaving exactly two
        // entries.
        FileUtil.loadPropData("# released files\nlibgame.so=1\nmaps/a.map = 3\n".getBytes("UTF-8"), assets);
        assertEquals("1", assets.get("libgame.so"));
        assertEquals("3", assets.get("maps/a.map"));
        assertEquals(2, assets.size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before anything is written, the given default comes back.
        assertEquals("false", FileUtil.getSPString(activity, "isEnableShowBanner", "false"));
        FileUtil.setSPString(activity, "isEnableShowBanner", "true");
        assertEquals("true", FileUtil.getSPString(activity, "isEnableShowBanner", "false"));

        // externalFileDir is static, so this value stays for later tests in the same process.
        EglsBase.externalFileDir = tmp.getRoot().getAbsolutePath();
        assertEquals(EglsBase.externalFileDir + "/movie/a.mp4", FileUtil.absoluteToExternalFileDir("movie/a.mp4"));
        // A relative path gets the directory and a slash in front; a path already under it comes
        // back unchanged.
        assertEquals(EglsBase.externalFileDir + "/movie/a.mp4", FileUtil.absoluteToExternalFileDir(EglsBase.externalFileDir + "/movie/a.mp4"));

        File sub = tmp.newFolder("fonts");
        // Files in the directory are removed but subfolders stay.
        FileUtil.deleteFileInDir(tmp.getRoot().getAbsolutePath());
        assertFalse(file.exists());
        assertTrue(sub.isDirectory());
    }

    @Test
    public void uriToStringLoadsBodyOrEmpty() throws Exception {
        // Port 0 lets the system pick a free port, read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/agreement", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "Terms of service\nline 2".getBytes("UTF-8");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            // poll waits up to 10 seconds and returns null on timeout, which fails the comparison.
            final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
            StringUtil.OnLoadStringCallback callback = new StringUtil.OnLoadStringCallback() {
                @Override
                public void onLoaded(String string) {
                    results.add(string);
                }
            };
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            StringUtil.uriToString(host + "/agreement", callback);
            assertEquals("Terms of service\nline 2", results.poll(10, TimeUnit.SECONDS));
            StringUtil.uriToString(host + "/missing", callback);
            // A path with no context gets a 404 from HttpServer, and the loader must still call
            // back, with "".
            assertEquals("", results.poll(10, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop(0);
        }
    }
}
