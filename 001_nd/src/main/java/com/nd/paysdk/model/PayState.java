/*
 * Paying is an interim state; Success, Fail and Cancel each end a payment.
 */
package com.nd.paysdk.model;

public enum PayState {
    Success, Fail, Cancel, Paying
}
