/*
 * Holds the app-scoped C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.dratavan.telrivia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dratavan.telrivia.permission.C2D_MESSAGE";
    }
}
