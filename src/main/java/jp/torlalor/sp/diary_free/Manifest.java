/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package jp.torlalor.sp.diary_free;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.torlalor.sp.diary_free.permission.C2D_MESSAGE";
    }
}
