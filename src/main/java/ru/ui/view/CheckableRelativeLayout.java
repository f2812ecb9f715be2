/*
 * RelativeLayout that keeps a checked flag and exposes it as the state_checked drawable state, so
 * its state-list drawables can react to checking.
 */
package ru.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Rebuilds the drawable state so that selectors redraw at once.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the checked state can be merged in without overflowing the
        // array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked)
            mergeDrawableStates(state, CHECKED_STATE);
        return state;
    }
}
