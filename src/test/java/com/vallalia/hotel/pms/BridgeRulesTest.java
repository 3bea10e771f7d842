/*
 * Covers three native rules. QAppManifestUtil serves files from a local package folder in place of
 * web URLs and applies manifest fallbacks. ParseColorTool expands shorthand colours. PluginManager
 * routes events between native code and a live page through the Page helper, matching replies to
 * callback ids and escaping data.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallalia.wagon.wagoncore.WebViewActivity;
import com.vallalia.wagon.wagoncore.plugin.CallbackListener;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;
import com.vallalia.wagon.wagoncore.tool.JSONTool;
import com.vallalia.wagon.wagoncore.tool.NetTool;
import com.vallalia.wagon.wagoncore.tool.ParseColorTool;
import com.vallalia.wagon.wagoncore.tool.QAppManifestUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xwalk.webkit.XWalkWebResourceResponse;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BridgeRulesTest {

    /**
     * Creates parent folders first, so nested paths such as "css/a.css" can be written directly.
     */
    private static File write(File folder, String path, String content) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    private static String read(XWalkWebResourceResponse response) {
        // The "\\A" delimiter makes next() return the whole body at once.
        return new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void packageServesHitsFallsBackOfflineAndNothingOutside() throws Exception {
        File root = Files.createTempDirectory("root").toFile();
        File pack = new File(root, "package");
        write(pack, "css/a.css", "body{}");
        write(pack, "offline.html", "offline");
        write(pack, "fonts/x.woff", "font");
        write(pack, "http/cdn.test/lib.js", "lib");
        // The FALLBACK section has a "~" pattern line for everything under /news/ and a plain line
        // for one exact path, both falling back to offline.html.
        write(pack, "app.manifest", "QAPP CACHE MANIFEST\nFALLBACK:\n~^/news/ /offline.html\n/exact.html /offline.html\n");
        // A file just outside the package folder, used below to check that a "../" URL cannot
        // reach it.
        write(root, "secret.txt", "secret");
        QAppManifestUtil util = QAppManifestUtil.getInstance();
        util.readAppCache(pack.getPath(), "app.manifest");
        String path = pack.getPath();

        // With true, a domain URL whose path exists in the package is served from disk, with the
        // mime type taken from the extension and the header X-QApp-Cache "hit".
        XWalkWebResourceResponse hit = util.replaceResourceResponse(path, NetTool.Domain + "/css/a.css", true);
        assertEquals("text/css", hit.getMimeType());
        assertEquals("hit", hit.getResponseHeaders().get("X-QApp-Cache"));
        assertEquals("body{}", read(hit));
        // A URL on another host maps to "http/<host>/<path>" inside the package.
        assertEquals("lib", read(util.replaceResourceResponse(path, "http://cdn.test/lib.js", true)));
        // Font files carry a wildcard CORS header.
        assertEquals("*", util.replaceResourceResponse(path, NetTool.Domain + "/fonts/x.woff", true)
                .getResponseHeaders().get("Access-Control-Allow-Origin"));

        // With false, a missing page matching the "~^/news/" pattern gets offline.html and
        // X-QApp-Cache "fallback".
        XWalkWebResourceResponse fallback = util.replaceResourceResponse(path, NetTool.Domain + "/news/1.html", false);
        assertEquals("fallback", fallback.getResponseHeaders().get("X-QApp-Cache"));
        assertEquals("offline", read(fallback));
        assertEquals("offline", read(util.replaceResourceResponse(path, NetTool.Domain + "/exact.html", false)));
        // With true the same missing page returns null, leaving the web view to load the URL
        // itself.
        assertNull(util.replaceResourceResponse(path, NetTool.Domain + "/news/1.html", true));
        // A path that climbs out of the package folder returns null rather than the outside file.
        assertNull(util.replaceResourceResponse(path, NetTool.Domain + "/../secret.txt", true));
    }

    @Test
    public void colorsExpandShorthand() {
        // A 3-digit #rgb doubles each digit and a 4-digit #argb becomes 8 digits; 6 digits pass
        // through unchanged.
        assertEquals("#aabbcc", ParseColorTool.parseColor("#abc"));
        assertEquals("#ffaabbcc", ParseColorTool.parseColor("#fabc"));
        assertEquals("#123456", ParseColorTool.parseColor("#123456"));
    }

    @Test
    public void pluginManagerRoutesCallsRepliesAndEscapes() throws Exception {
        // Opens the root screen on the test server's page, so events have a live page to reach.
        Page page = Page.open(WebViewActivity.class, "url", TestApp.server.url() + "/index.html");
        PluginManager manager = PluginManager.getInstance();
        // An unknown event is not sent and gives null; "menubutton" gets a callback id but no
        // waiting plugin, since no reply is expected.
        assertNull(manager.notifyJs("unknown.event", ""));
        String menu = manager.notifyJs("menubutton", "");
        assertNull(manager.getNative2JsPlugin(menu));
        assertEquals(menu, page.await("handlerName", "menubutton").getString("callbackId"));

        final List<JSONObject> replies = new ArrayList<JSONObject>();
        String back = manager.notifyJs("backbutton", "{\"from\":\"native\"}");
        // The back event registers a plugin under its callback id, and the listener receives the
        // page's responseData.
        manager.getNative2JsPlugin(back).setCallbackListener(new CallbackListener() {
            public void update(JSONObject data) {
                replies.add(data);
            }
        });
        assertEquals("native", page.await("handlerName", "backbutton").getJSONObject("data").getString("from"));
        // The page replies by responseId; pump lets the main thread deliver it, after which the
        // plugin is removed.
        page.send("{\"responseId\":\"" + back + "\",\"responseData\":{\"ret\":true}}");
        page.pump();
        assertTrue(replies.get(0).getBoolean("ret"));
        assertNull(manager.getNative2JsPlugin(back));

        // A call to an unknown handler gets no response under its callback id.
        page.send("{\"handlerName\":\"no.such.plugin\",\"callbackId\":\"lost\"}");
        assertNull(page.poll("responseId", "lost"));
        // Malformed JSON does not throw; it leaves the callback id empty.
        JSONTool.getInstance().setJSONObject("not json");
        JSONTool.getInstance().setResponseJSONObject("not json");
        assertEquals("", JSONTool.getInstance().getCallbackId());

        // The text holds a single quote, a backslash and double quotes, which must reach the
        // page's script unchanged.
        String text = "it's \\ \"quoted\"";
        manager.responseSuccess("escaped", new JSONObject().put("text", text));
        assertEquals(text, page.await("responseId", "escaped").getJSONObject("responseData").getJSONObject("data").getString("text"));
    }
}
