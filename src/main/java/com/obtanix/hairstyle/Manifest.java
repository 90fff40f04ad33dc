/*
 * Holds the C2D_MESSAGE permission name under this app's package.
 */
package com.obtanix.hairstyle;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.obtanix.hairstyle.permission.C2D_MESSAGE";
    }
}
