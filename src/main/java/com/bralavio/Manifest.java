/*
 * Declares one permission name string under the app's package.
 */
package com.bralavio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bralavio.permission.C2D_MESSAGE";
    }
}
