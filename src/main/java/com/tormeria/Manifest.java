/*
 * Declares two custom permission names as string constants in a nested permission class.
 */
package com.tormeria;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String MIPUSH_RECEIVE = "com.hyphenate.chat.permission.MIPUSH_RECEIVE";
        public static final java.lang.String C2D_MESSAGE = "com.hyphenate.chat.permission.C2D_MESSAGE";
    }
}
