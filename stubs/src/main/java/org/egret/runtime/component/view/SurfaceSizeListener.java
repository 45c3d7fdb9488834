/*
 * Stand-in for the Egret engine's surface size listener (org.egret.runtime.component.view.SurfaceSizeListener).
 */
package org.egret.runtime.component.view;

public interface SurfaceSizeListener {
    /** Told the new surface size before the renderer resizes. */
    void onSurfaceSizeChanged(int width, int height);
}
