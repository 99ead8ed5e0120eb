/*
 * Declares the package's map-receive permission name as a string constant.
 */
package com.landetia.bus.mbtatracker;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="com.landetia.bus.mbtatracker.permission.MAPS_RECEIVE";
    }
}
