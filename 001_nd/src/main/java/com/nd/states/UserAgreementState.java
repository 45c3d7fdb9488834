/*
 * Shows the agreement dialog unless the stored preference says the user already agreed, and moves
 * to the permission request once agreement is known, either at once or on the agreement event.
 */
package com.nd.states;

import com.nd.common.AgreementDialog;
import com.nd.common.AppPreferences;
import com.nd.mycs.MainActivity;

public class UserAgreementState extends BaseState {
	public UserAgreementState(MainActivity mainActivity) {
		super(mainActivity);
	}

	@Override
	public void onEntry() {
		AppPreferences appPreferences = AppPreferences.getInstance(mainActivity);
		// No transition on this branch: the flow waits for EVENT_USER_AGREEMENT_OK.
		if(!appPreferences.isAgreeUserAgreement()){
			final AgreementDialog agreementDialog = new AgreementDialog(mainActivity);
			agreementDialog.show();
		}
		else{
			StateMachineMgr.getInstance().transitionTo(StateConst.STATE_REQ_PERMISSION);
		}
	}

	@Override
	public void onExit() {

	}

	@Override
	public void onEvent(String event) {
		if (StateConst.EVENT_USER_AGREEMENT_OK.equals(event)) {
			StateMachineMgr.getInstance().transitionTo(StateConst.STATE_REQ_PERMISSION);
		}
	}
}
