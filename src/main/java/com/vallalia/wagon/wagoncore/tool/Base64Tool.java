/*
 * Lazily created single instance whose decode ignores its argument and returns an empty string for
 * every input.
 */
package com.vallalia.wagon.wagoncore.tool;

/**
 * Stand-in: the server list in Base64String.BASE64_STRING is hidden from readers and is not
 * decoded. decode gives an empty document, so the server list stays empty and the server comes
 * from the saved domain setting (SelectedDomainSave).
 */
public class Base64Tool {

    private static Base64Tool base64Tool = null;

    public static Base64Tool getInstance() {
        if (base64Tool == null) {
            base64Tool = new Base64Tool();
        }
        return base64Tool;
    }

    public String decode(String encoded) {
        return "";
    }
}
