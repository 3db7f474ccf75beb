/*
 * Defines a single permission name string constant, scoped under this package's own namespace.
 */
package fenteza.oasa.oasa_pilot224;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "fenteza.oasa.oasa_pilot224.permission.C2D_MESSAGE";
    }
}
