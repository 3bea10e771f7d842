/*
 * Runs the bundled bridge script under node against minimal window and document objects and checks
 * one printed JSON line. That line holds the ready event, a call to native and its answer, and the
 * replies to native events with and without a handler. It also holds the prompt path the script
 * takes when window has no native object.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import org.junit.Test;

/**
 * Runs the bridge script in node with a page's window and document as far as it uses them.
 */
public class BridgeScriptTest {

    @Test
    public void scriptCallsNativeAndAnswersEvents() throws Exception {
        String script = new String(Files.readAllBytes(Paths.get(
                "src/main/assets/android-bridge@1023f8f42a6717f8a6ae5ee1bc311f28.js")), StandardCharsets.UTF_8);
        // Every dispatched event type and every native message is pushed to sent in order: the
        // ready event, the checkversion call, the n1 and n2 replies, then a second ready event and
        // the prompt tag. Before the second run window is reset, so the script uses prompt.
        String page = "var sent = [], got;"
                + "var document = {createEvent: function () { return {initEvent: function (name) { this.type = name; }}; },"
                + "  dispatchEvent: function (event) { sent.push(event.type); }};"
                + "var window = {WebViewJavascriptBridge: {_js2android: function (json) { sent.push(JSON.parse(json)); }}};"
                + script
                + "var bridge = window.WebViewJavascriptBridge;"
                + "bridge.invoke('checkversion', {remoteFlag: true}, function (response) { got = response; });"
                + "bridge._android2js(JSON.stringify({responseId: sent[1].callbackId, responseData: {ret: true}}));"
                + "bridge.on('backbutton', function (data, reply) { reply({ret: data.keep}); });"
                + "bridge._android2js(JSON.stringify({callbackId: 'n1', handlerName: 'backbutton', data: {keep: true}}));"
                + "bridge._android2js(JSON.stringify({callbackId: 'n2', handlerName: 'menubutton'}));"
                + "window = {}; var prompt = function (json, tag) { sent.push(tag); };"
                + script
                + "window.WebViewJavascriptBridge.invoke('network.type');"
                + "console.log(JSON.stringify([sent[0], sent[1].handlerName, sent[1].data, got, sent.slice(2)]));";
        // stderr is merged into stdout so a script error shows up in the compared output instead
        // of being lost.
        Process node = new ProcessBuilder("node", "-e", page).redirectErrorStream(true).start();
        InputStream out = node.getInputStream();
        // The \A delimiter makes next() return the whole stream; reading it before waitFor keeps
        // node from stalling on a full output pipe.
        String printed = new Scanner(out, "UTF-8").useDelimiter("\\A").next().trim();
        assertEquals(0, node.waitFor());
        // The second element is the handler name of the first native call. n2 gets ret false
        // because no menubutton handler is registered.
        assertEquals("[\"WebViewJavascriptBridgeReady\",\"checkversion\",{\"remoteFlag\":true},{\"ret\":true},"
                + "[{\"responseId\":\"n1\",\"responseData\":{\"ret\":true}},{\"responseId\":\"n2\",\"responseData\":{\"ret\":false}},"
                + "\"WebViewJavascriptBridgeReady\",\"__bridge__\"]]", printed);
    }
}
