/*
 * Holds the permission name string for the push service as a constant.
 */
package com.vallalia.wagon.push;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
