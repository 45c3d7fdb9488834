/*
 * Stand-in for the device's OAID provider (the MSA identifier service), which com.nd.device.OaidHelper
 * reaches by reflection: the listener that receives the identifiers.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
