/*
 * Holds the app's custom permission name for JPush messages as a constant.
 */
package com.torvavia;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.torvavia.permission.JPUSH_MESSAGE";
    }
}
