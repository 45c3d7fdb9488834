package com.nd.union.util;

/**
 * The union name of com.nd.device.OAIDProxyInvoke: its InvokeCallback is the device one.
 */
public class OAIDProxyInvoke extends com.nd.device.OAIDProxyInvoke {
}
