/*
 * Stand-in for the sliding-up panel library, whose served AAR brings support classes that clash
 * with the support-library stand-ins. A vertical layout: its first child is the content, its
 * second the panel; the expanded panel takes the content's place.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingUpPanelLayout extends LinearLayout {

    public enum PanelState {
        EXPANDED,
        COLLAPSED
    }

    private PanelState panelState = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        panelState = state;
        getChildAt(0).setVisibility(state == PanelState.EXPANDED ? View.GONE : View.VISIBLE);
    }
}
