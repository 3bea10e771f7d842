/*
 * Stand-in for Crosswalk's XWalkWebResourceResponse: an android.webkit.WebResourceResponse.
 */
package org.xwalk.webkit;

import android.webkit.WebResourceResponse;

import java.io.InputStream;

public class XWalkWebResourceResponse extends WebResourceResponse {

    public XWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
