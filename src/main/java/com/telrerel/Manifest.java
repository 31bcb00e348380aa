/*
 * Holds the app's custom permission name as a constant string.
 */
package com.telrerel;

public final class Manifest {
    public static final class permission {
        public static final String cleanMachine = "getui.permission.GetuiService.com.telrerel.cleanMachine";
    }
}
