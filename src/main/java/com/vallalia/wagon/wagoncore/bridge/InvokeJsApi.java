/*
 * Builds a javascript: URL that calls WebViewJavascriptBridge._android2js with params as a
 * single-quoted string argument.
 */
package com.vallalia.wagon.wagoncore.bridge;

//java调用js→
class InvokeJsApi {
    public String getInvokeJsString(String params) {
        String jsFunctionName = getJsFunctionName();
        String url = "javascript:WebViewJavascriptBridge." + jsFunctionName;
        //转义后放入单引号字符串字面量
        if (params != null) {
            // Backslashes are escaped first so the ones added before quotes are not doubled; it's
            // becomes it\'s.
            params = params.replace("\\", "\\\\").replace("'", "\\'");
        }
        // A null params formats as ('null').
        url += String.format("('%s')", params);
        return url;
    }

    private String getJsFunctionName() {
        return "_android2js";
    }
}
