/*
 * Holds one permission name as a string constant in a nested class.
 */
package com.SolveDex.TappingWizardBlades;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.SolveDex.TappingWizardBlades.permission.C2D_MESSAGE";
    }
}
