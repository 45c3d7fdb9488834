/*
 * Stand-in for the device's OAID provider (the MSA identifier service): the identifiers handed to the
 * listener.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
