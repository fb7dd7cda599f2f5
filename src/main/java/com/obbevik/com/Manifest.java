/*
 * Holds one permission name as a string constant inside a nested permission class.
 */
package com.obbevik.com;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.obbevik.com.permission.C2D_MESSAGE";
    }
}
