/*
 * Holds the name string of the app's custom USER permission.
 */
package wo.yinyuetai.ui;

public final class Manifest {
    public static final class permission {
        public static final String USER="com.yinyuetai.wo.permission.USER";
    }
}
