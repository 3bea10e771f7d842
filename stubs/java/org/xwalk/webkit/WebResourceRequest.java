/*
 * Stand-in for Crosswalk's WebResourceRequest: what a resource request tells.
 */
package org.xwalk.webkit;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
