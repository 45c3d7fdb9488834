package com.nd.states;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The state machine rules the app's states rest on (TinyMachine as StateMachineMgr uses it). */
public class StateMachineMgrTest {
    private final List<String> log = new ArrayList<>();
    private final StateMachineMgr machine = new StateMachineMgr(new StateMachineMgr.TinyHandler());

    /** Records its calls; on entry or on its event it asks for the next step. */
    private class Recorder implements IState {
        final String name;
        Runnable onEntryStep;
        String event;
        Runnable onEventStep;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void onEntry() {
            log.add(name + ".entry@" + machine.getCurrentState());
            if (onEntryStep != null) {
                onEntryStep.run();
            }
            log.add(name + ".entry-done");
        }

        @Override
        public void onExit() {
            log.add(name + ".exit@" + machine.getCurrentState());
        }

        @Override
        public void onEvent(String e) {
            log.add(name + ".event:" + e);
            if (e.equals(event) && onEventStep != null) {
                onEventStep.run();
            }
        }
    }

    @Test
    public void transitionAskedInsideAHandlerRunsAfterIt() {
        Recorder one = new Recorder("one");
        Recorder two = new Recorder("two");
        one.onEntryStep = () -> machine.transitionTo(2);
        machine.addState(1, one).addState(2, two);

        machine.transitionTo(1);

        // exit runs while the machine is still in the old state, entry once it is in the new one
        assertEquals(Arrays.asList("one.entry@1", "one.entry-done", "one.exit@1", "two.entry@2", "two.entry-done"), log);
        assertEquals(2, machine.getCurrentState());
    }

    @Test
    public void eventsReachEveryStateAndEventsAskedInsideAreQueued() {
        Recorder one = new Recorder("one");
        Recorder two = new Recorder("two");
        one.event = "GO";
        one.onEventStep = () -> {
            machine.fireEvent("NEXT");
            machine.transitionTo(2);
        };
        machine.addState(1, one).addState(2, two);
        machine.transitionTo(1);
        log.clear();

        machine.fireEvent("GO");

        assertEquals(Arrays.asList("one.event:GO", "two.event:GO",
                "one.event:NEXT", "two.event:NEXT",
                "one.exit@1", "two.entry@2", "two.entry-done"), log);
    }

    @Test
    public void unregisteredStatesAreEnteredSilentlyAndAFailureDoesNotJamTheMachine() {
        Recorder one = new Recorder("one");
        one.onEntryStep = () -> {
            throw new IllegalStateException("boom");
        };
        machine.addState(1, one);

        machine.transitionTo(7);
        assertEquals(7, machine.getCurrentState());
        try {
            machine.transitionTo(1);
        } catch (IllegalStateException expected) {
            log.add("thrown");
        }
        machine.transitionTo(7);

        assertEquals(Arrays.asList("one.entry@1", "thrown", "one.exit@1"), log);
        assertEquals(7, machine.getCurrentState());
    }
}
