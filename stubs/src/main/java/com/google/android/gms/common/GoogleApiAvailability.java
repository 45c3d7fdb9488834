/*
 * Stand-in for Google Sign-In (Play services auth, through GoogleApiClient): a plain replacement, not
 * the real service, that lets the project's code run. See GoogleSignInStandIn for how it answers.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** SUCCESS when the Play services package is installed and enabled, else SERVICE_MISSING or SERVICE_DISABLED. */
    public int isGooglePlayServicesAvailable(Context context) {
        // Outdated Play services gives SUCCESS here, unlike the real check.
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return context.getPackageManager().getApplicationEnabledSetting("com.google.android.gms")
                    == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? ConnectionResult.SERVICE_DISABLED : ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
