/*
 * Stand-in for the device's OAID provider (the MSA identifier service), which com.nd.device.OaidHelper
 * reaches by reflection. The stand-in device has one advertising id, made at random the first time it
 * is asked for and kept for the process; InitSdk hands it to the listener at once.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static String deviceOaid;

    private static synchronized String oaid() {
        if (deviceOaid == null) {
            deviceOaid = UUID.randomUUID().toString();
        }
        return deviceOaid;
    }

    /** Answers the listener; 0 = the call was accepted. */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        final String value = isGetOAID ? oaid() : "";
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return value;
            }
        });
        return 0;
    }
}
