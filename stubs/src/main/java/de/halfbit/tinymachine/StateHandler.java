/*
 * Working replacement for the state machine library de.halfbit.tinymachine (not served by a
 * registry): marks a handler method of a TinyMachine. Written from the project's calls.
 */
package de.halfbit.tinymachine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StateHandler {
    /** The state the method handles; Integer.MIN_VALUE: every state. */
    int state();

    /** Type.OnEntry (0), Type.OnEvent (1) or Type.OnExit (2). */
    int type() default Type.OnEvent;

    final class Type {
        public static final int OnEntry = 0;
        public static final int OnEvent = 1;
        public static final int OnExit = 2;

        private Type() {
        }
    }
}
