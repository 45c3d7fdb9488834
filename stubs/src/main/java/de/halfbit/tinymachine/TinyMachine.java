/*
 * Working replacement for the state machine library de.halfbit.tinymachine (not served by a
 * registry), written from the project's calls. The handler object's @StateHandler methods are called
 * for the current state (Integer.MIN_VALUE: any state): OnEntry and OnExit methods take the machine,
 * OnEvent methods take the event (matched by parameter type) and the machine. A transition or an
 * event asked for while a handler runs is queued and runs after it, not re-entered.
 */
package de.halfbit.tinymachine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class TinyMachine {
    private static final int ANY_STATE = Integer.MIN_VALUE;

    private final Object handler;
    private final List<Method> methods = new ArrayList<>();
    private final Queue<Runnable> queue = new ArrayDeque<>();
    private boolean running;
    private int currentState;

    public TinyMachine(Object handler, int initialState) {
        this.handler = handler;
        this.currentState = initialState;
        for (Method method : handler.getClass().getMethods()) {
            if (method.getAnnotation(StateHandler.class) != null) {
                methods.add(method);
            }
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    /** Leaves the current state (its OnExit handlers) and enters the given one (its OnEntry handlers). */
    public void transitionTo(final int state) {
        run(new Runnable() {
            @Override
            public void run() {
                dispatch(StateHandler.Type.OnExit, null);
                currentState = state;
                dispatch(StateHandler.Type.OnEntry, null);
            }
        });
    }

    /** Hands the event to the OnEvent handlers of the current state. */
    public void fireEvent(final Object event) {
        run(new Runnable() {
            @Override
            public void run() {
                dispatch(StateHandler.Type.OnEvent, event);
            }
        });
    }

    private void run(Runnable task) {
        synchronized (queue) {
            queue.add(task);
            if (running) {
                return;
            }
            running = true;
        }
        try {
            while (true) {
                Runnable next;
                synchronized (queue) {
                    next = queue.poll();
                    if (next == null) {
                        running = false;
                        return;
                    }
                }
                next.run();
            }
        } catch (RuntimeException | Error e) {
            synchronized (queue) {
                queue.clear();
                running = false;
            }
            throw e;
        }
    }

    private void dispatch(int type, Object event) {
        for (Method method : methods) {
            StateHandler annotation = method.getAnnotation(StateHandler.class);
            if (annotation.type() != type
                    || (annotation.state() != ANY_STATE && annotation.state() != currentState)) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] args;
            if (type == StateHandler.Type.OnEvent) {
                if (params.length != 2 || event == null || !params[0].isInstance(event)) {
                    continue;
                }
                args = new Object[] {event, this};
            } else {
                args = new Object[] {this};
            }
            try {
                method.invoke(handler, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
