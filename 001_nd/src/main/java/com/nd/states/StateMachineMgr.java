/*
 * Singleton TinyMachine that starts in state -1 and forwards its callbacks to IState objects
 * registered per integer id. One handler object holds the id-to-state map; on entry and exit it
 * looks up the machine's current state and calls that state, and it sends every event to all
 * registered states. States are added with addState, then moved between with transitionTo on the
 * shared instance.
 */
package com.nd.states;

import com.orhanobut.logger.Logger;

import de.halfbit.tinymachine.StateHandler;
import de.halfbit.tinymachine.TinyMachine;

import java.util.HashMap;
import java.util.Map;

public class StateMachineMgr extends TinyMachine {
    private static final String LOG_TAG = "StateMachineMgr";
    private TinyHandler mStateHandler = null;
    private static StateMachineMgr instance = null;

    /**
     * A second call with the same id replaces the earlier state; returns this so calls can be
     * chained.
     */
    public StateMachineMgr addState(int state, IState stateHandler){
        mStateHandler.states.put(state, stateHandler);
        return this;
    }

    public static StateMachineMgr getInstance(){
        if (instance == null){
            synchronized (StateMachineMgr.class){
                if (instance == null){
                    instance = new StateMachineMgr(new TinyHandler());
                }
            }
        }
        return instance;
    }

    public StateMachineMgr(TinyHandler handler) {
        // -1 matches no StateConst id, so no IState runs until the first transitionTo.
        super(handler, -1);
        mStateHandler = handler;
    }

    public static class TinyHandler{
        public Map<Integer, IState> states = new HashMap<>();

        @StateHandler(state = Integer.MIN_VALUE, type = StateHandler.Type.OnEntry)
        public void onEntry(TinyMachine tinyMachine) {
            IState tarState = states.get(tinyMachine.getCurrentState());
            if (tarState != null){
                Logger.t(LOG_TAG).d("state %d onEntry", tinyMachine.getCurrentState());
                tarState.onEntry();
            }
        }

        @StateHandler(state = Integer.MIN_VALUE, type = StateHandler.Type.OnExit)
        public void onExit(TinyMachine tinyMachine) {
            IState tarState = states.get(tinyMachine.getCurrentState());
            if (tarState != null){
                Logger.t(LOG_TAG).d("state %d onExit", tinyMachine.getCurrentState());
                tarState.onExit();
            }
        }

        @StateHandler(state = Integer.MIN_VALUE)
        public void onEvent(String event, TinyMachine tinyMachine) {
            //广播
            Logger.t(LOG_TAG).d("onEvent, event: %s", event);
            // Every registered state sees each event, current or not, so each onEvent must check
            // the event name itself.
            for(IState state : states.values()){
                if (state != null){
                    state.onEvent(event);
                }
            }
        }
    }
}
