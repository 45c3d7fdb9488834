package com.nd.paysdk.model;

/**
 * Hands the pay log of a failed order to the host, which uploads it.
 */
public interface INotifyUploadLog {
    /**
     * packName is the host app's package name, as LogUtil passes it.
     */
    void upload(String reqName, String filePath, String orderSerial, String packName);
}
