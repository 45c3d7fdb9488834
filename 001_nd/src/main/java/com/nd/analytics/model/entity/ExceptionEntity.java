package com.nd.analytics.model.entity;

import com.nd.analytics.constant.Constant;

/**
 * An error report (event "error"); the file (the error's text) is stored as the target. The error type is one of Constant.ERROR_TYPE_*.
 */
public class ExceptionEntity extends BaseSingleEntity {
    /**
     * Null when exceptionEvent got no throwable, so no trace is stored.
     */
    private String file;
    /**
     * Stays an exception report when setErrorType is never called.
     */
    private int errorType = Constant.ERROR_TYPE_EXCEPTION;
    private String externalSdkVersion;
    /**
     * NdAnalytics.exceptionEvent puts its code argument here.
     */
    private int logLevel;

    public ExceptionEntity() {
        super("error");
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getExternalSdkVersion() {
        return externalSdkVersion;
    }

    public void setExternalSdkVersion(String externalSdkVersion) {
        this.externalSdkVersion = externalSdkVersion;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
