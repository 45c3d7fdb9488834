/*
 * No-op implementation of every IState callback that keeps the activity for subclasses, which
 * override only what they need.
 */
package com.nd.states;

import com.nd.mycs.MainActivity;

public class BaseState implements IState {

	protected MainActivity mainActivity = null;

	public BaseState(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onEntry() {
	}

	@Override
	public void onExit() {
	}

	@Override
	public void onEvent(String event) {
	}
}
