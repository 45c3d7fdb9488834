/*
 * Stand-in for the Egret engine's touch listener (org.egret.runtime.component.input.TouchActivityListener).
 */
package org.egret.runtime.component.input;

public interface TouchActivityListener {
    /** Called on every touch the game view receives. */
    void onTouchActivity();
}
