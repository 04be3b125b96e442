/*
 * Checks CartoonRepository.getCartoons against local servers on the port of the app's
 * cartoon_server_url: a CartoonServer listing a folder in which only the PNG files must appear,
 * and, for the failure cases, a bare JDK HttpServer that answers every request with a fixed status
 * and body. Each server is stopped in finally so the port is free for the next one.
 */
package com.km.cartoon.data;

import static com.km.cutpaste.util.PasteFixtures.png;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.km.cartoon.model.CartoonItem;
import com.km.cartoon.server.CartoonServer;
import com.km.photo.objecterase.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/** The cartoon list is parsed from the server's answer, and any failure gives null. */
@RunWith(RobolectricTestRunner.class)
public class CartoonRepositoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken from the same URL resource the app is built with, so each test server binds the port
     * that URL names.
     */
    private final int port = Uri.parse(context.getString(R.string.cartoon_server_url)).getPort();

    @Test
    public void parsesNamesAndAbsoluteImageUrls() throws Exception {
        File folder = tmp.newFolder();
        png(new File(folder, "bear.png"), 10, 10, Color.RED);
        png(new File(folder, "cat dog.png"), 10, 10, Color.RED);
        // A non-image file in the folder must be left out, hence exactly two items.
        new File(folder, "notes.txt").createNewFile();
        CartoonServer server = new CartoonServer(port, folder);
        server.start();
        try {
            List<CartoonItem> items = CartoonRepository.getCartoons(context);
            assertEquals(2, items.size());
            assertEquals("bear", items.get(0).getName());
            assertEquals("http://127.0.0.1:" + port + "/images/bear.png", items.get(0).getImageUrl());
            assertEquals("cat dog", items.get(1).getName());
            // The name keeps the space and drops the .png extension, while the URL carries it
            // percent-encoded as %20.
            assertEquals("http://127.0.0.1:" + port + "/images/cat%20dog.png", items.get(1).getImageUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void badAnswerOrNoServer_givesNull() throws Exception {
        // First with nothing listening on the port: a failed connection also gives null.
        assertNull(CartoonRepository.getCartoons(context));
        // Each answer is a status and a body: text that is not JSON, an entry without an image,
        // and an error status with an otherwise valid empty array.
        String[][] answers = {{"200", "not json"}, {"200", "[{\"name\":\"no image\"}]"}, {"500", "[]"}};
        for (final String[] answer : answers) {
            // Bound to loopback on the same port; stop(0) in finally frees it before the next
            // answer's server is created.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> {
                byte[] body = answer[1].getBytes("UTF-8");
                exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            try {
                // The body is the assertion message, so a failure names the answer that was
                // wrongly accepted.
                assertNull(answer[1], CartoonRepository.getCartoons(context));
            } finally {
                server.stop(0);
            }
        }
    }
}
