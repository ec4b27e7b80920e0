/*
 * Holds a custom permission name as a string constant nested under a permission class.
 */
package almefen.ecarinsusale;

public final class Manifest {
    public static final class permission {
        public static final String ecarinsusale="baidu.push.permission.WRITE_PUSHINFOPROVIDER.almefen.ecarinsusale";
    }
}
