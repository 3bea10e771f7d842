package org.xwalk.core.internal;

import android.net.Uri;

import java.util.Map;

import org.chromium.base.CalledByNative;
import org.chromium.base.JNINamespace;
import org.xwalk.webkit.WebResourceRequest;

@JNINamespace("xwalk")
public class XWalkWebResourceRequest implements WebResourceRequest {
    /**
     * The URL for which the resource request was made.
     */
    private Uri url;

    /**
     * Indicates whether the request was made for the main frame.
     */
    private boolean forMainFrame;

    /*
     * Indicates whether Gesture was associated.
     */
    private boolean hasGesture;

    /**
     * The method used for the resource request.
     */
    private String method;

    /**
     * The headers associated with the request.
     */
    private Map<String, String> requestHeaders;

    /**
     * Get the URL for which the resource request was made.
     *
     * @return the URL for which the resource request was made.
     */
    @Override
    public Uri getUrl(){
        return url;
    }

    @CalledByNative
    public void setUrl(String url) {
        // Stored as a parsed Uri. Callers of getUrl get the Uri, not the original string.
        this.url = Uri.parse(url);
    }

    /**
     * Returns true if the request was made for the main frame.
     *
     * @return true if the request was made for the main frame.
     */
    @Override
    public boolean isForMainFrame(){
        return forMainFrame;
    }

    @CalledByNative
    public void setForMainFrame(boolean forMainFrame) {
        this.forMainFrame = forMainFrame;
    }

    /**
     * Returns true if there is a gesture associated with this request.
     *
     * @return true if a gesture is associated with this request.
     */
    @Override
    public boolean hasGesture() {
        return hasGesture;

    }

    @CalledByNative
    public void setHasGesture(boolean hasGesture) {
        this.hasGesture = hasGesture;
    }

    /**
     * Gets the method associated with the request, for example "GET".
     *
     * @return the method associated with the request.
     */
    @Override
    public String getMethod(){
        return method;
    }

    @CalledByNative
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Gets the headers associated with the request. They are represented as a mapping from header
     * name to its value.
     *
     * @return the headers associated with the request.
     */
    @Override
    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    @CalledByNative
    public void setRequestHeaders(Map requestHeaders) {
        // The raw Map from native code is kept as Map<String, String> without checking its
        // entries. getRequestHeaders returns this same map instance.
        this.requestHeaders = requestHeaders;
    }
}
