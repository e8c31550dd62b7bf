/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.alleno.rental_android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alleno.rental_android_china.permission.C2D_MESSAGE";
    }
}
