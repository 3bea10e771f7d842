/*
 * Defines the push service permission name as a string constant.
 */
package com.vallalia.hotel.pms;

public final class Manifest {

    public final static class permission {
        public static final String GetuiService = "getui.permission.GetuiService";
    }
}
