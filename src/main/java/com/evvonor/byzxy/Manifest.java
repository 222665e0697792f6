/*
 * Declares one custom permission name as a string constant for code.
 */
package com.evvonor.byzxy;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.evvonor.byzxy.openadsdk.permission.TT_PANGOLIN";
    }
}
