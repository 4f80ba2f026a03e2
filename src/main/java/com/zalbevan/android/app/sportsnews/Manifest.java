/*
 * Declares the app's custom permission name as a string constant for code to reference.
 */
package com.zalbevan.android.app.sportsnews;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalbevan.android.app.nhl.rangersnews.permission.C2D_MESSAGE";
    }
}
