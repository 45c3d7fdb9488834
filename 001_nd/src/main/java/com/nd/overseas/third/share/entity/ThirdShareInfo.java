package com.nd.overseas.third.share.entity;

/**
 * One configured share target: its type and the class that implements it.
 */
public class ThirdShareInfo {

    private Share share;
    /**
     * Fully qualified name of the IThirdShare implementation, instantiated through its public
     * no-arg constructor.
     */
    private String className;

    public void setShare(Share share) {
        this.share = share;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
