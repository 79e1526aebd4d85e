/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "dpo.mis.wdc.dtpl.dpoattandancewdc.permission.C2D_MESSAGE";
    }
}
