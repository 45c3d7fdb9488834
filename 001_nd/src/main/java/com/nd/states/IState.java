/*
 * Callbacks a state receives: entry, exit, and each broadcast event name.
 */
package com.nd.states;

public interface IState {
	public void onEntry();
	public void onExit();
	public void onEvent(String event);
}
