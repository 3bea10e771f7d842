/*
 * Checks that the splash screen still opens the web screen when the server stalls. A local socket
 * server keeps every connection open without answering, except update.ver once answerUpdate is
 * set, which offers a 2.0.0 package whose download stalls too. The first start must give up on the
 * version check after at least 3 s; the second must give up on the download after at least 10 s.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallalia.wagon.wagoncore.config.DevServerBean;
import com.vallalia.wagon.wagoncore.data.SelectedDomainSave;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SplashTimeoutTest {

    /**
     * Unanswered connections are kept here so they stay open; the test counts them at the end.
     */
    private final List<Socket> held = new ArrayList<Socket>();
    /**
     * Volatile because the test thread sets it while the server thread reads it.
     */
    private volatile boolean answerUpdate = false;

    /**
     * A server that never answers, but for update.ver once answerUpdate is set: then it offers a
     * newer web package on itself, whose download never answers either.
     */
    private String stallingServer() throws Exception {
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final String url = "http://127.0.0.1:" + socket.getLocalPort();
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    InputStream in = client.getInputStream();
                    StringBuilder request = new StringBuilder();
                    // Reads only up to the end of the request line, enough to see the method and
                    // path.
                    while (request.indexOf("\r\n") < 0) {
                        request.append((char) in.read());
                    }
                    if (answerUpdate && request.toString().startsWith("GET /update.ver")) {
                        // The offered zip lives on this same server, so its download is held like
                        // any other request.
                        byte[] body = ("{\"ret\":true,\"data\":{\"qAppVersion\":\"2.0.0\",\"qAppUri\":\"" + url
                                + "/2.0.0.zip\",\"qAppMd5\":\"\",\"upToDate\":false,\"nativeForcedUpgrade\":\"0\"}}").getBytes("UTF-8");
                        OutputStream out = client.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                        out.write(body);
                        client.close();
                    } else {
                        held.add(client);
                    }
                }
            } catch (Exception e) {
                // Any failure ends the accept loop.
                e.printStackTrace();
            }
        });
        // A daemon thread doesn't keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        return url;
    }

    @Test
    public void versionCheckAndDownloadTimeOutToWebScreen() throws Exception {
        DevServerBean stalling = new DevServerBean();
        stalling.name = "stall";
        stalling.url = stallingServer();
        SelectedDomainSave.getInstance().saveSelectedDomain(stalling);
        TestApp.setWifi(true);

        long start = System.currentTimeMillis();
        // The stalled version check must still lead to the server's index.html.
        assertEquals(stalling.url + "/index.html", WebPackageUpdateTest.webScreenUrl(TestApp.startSplash()));
        assertTrue(System.currentTimeMillis() - start >= 3000);

        answerUpdate = true;
        start = System.currentTimeMillis();
        assertEquals(stalling.url + "/index.html", WebPackageUpdateTest.webScreenUrl(TestApp.startSplash()));
        assertTrue(System.currentTimeMillis() - start >= 10000);
        // Two held connections: the first start's version check and the second start's zip
        // download.
        assertEquals(2, held.size());
    }
}
