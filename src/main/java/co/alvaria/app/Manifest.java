/*
 * Holds permission name constants, each prefixed with this package's name, so callers share one
 * spelling of each string.
 */
package co.alvaria.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "co.alvaria.app.permission.C2D_MESSAGE";
        public static final String PushHandlerActivity = "co.alvaria.app.permission.PushHandlerActivity";
        public static final String RECEIVE_ADM_MESSAGE = "co.alvaria.app.permission.RECEIVE_ADM_MESSAGE";
    }
}
