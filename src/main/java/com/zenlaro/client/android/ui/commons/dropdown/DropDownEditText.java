/*
 * Adds tap detection and a tracked showing flag to the auto-complete drop-down of an edit text
 * that displays a single chosen value. A short, still touch opens the list when canShowDropDown is
 * set, and showing the list schedules a task that highlights selectedIndex. On configuration
 * changes, the shown value is truncated again and an open list is closed and reopened. All of this
 * runs through delayed runnables that read the fields left package-visible here.
 */
package com.zenlaro.client.android.ui.commons.dropdown;

import android.content.res.Configuration;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bridelin.app.icons.Density;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.util.TextViewUtils;

public abstract class DropDownEditText extends CustomEditText implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, ListItemListener {

    protected int selectedIndex;

    protected boolean canShowDropDown;

    boolean dropDownShowing;

    private int listPosition;

    /**
     * Full chosen value; onLayout and TextTruncateRunnable show a truncated copy of it.
     */
    String dropDownValue;

    private long touchDownTime;

    private float touchDownX;

    private float touchDownY;

    protected DropDownEditText() {
        super(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getPaddingLeft() * 2 - getPaddingRight() - Density.density2.scale(getResources().getDisplayMetrics().density);
        setText(TextViewUtils.ellipsize(this, width, dropDownValue));
    }

    public int getSelectedAnswerItemIndex() {
        return selectedIndex;
    }

    public String getDropDownValue() {
        return dropDownValue;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Truncation waits 100 ms so it uses the width measured after the change, and the reopen
        // waits 200 ms, until after that truncation.
        postDelayed(new TextTruncateRunnable(this), 100);

        if (dropDownShowing) {
            listPosition = 0;
            dismissDropDown();

            postDelayed(new ShowDropDownRunnable(this), 200);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDownTime = System.currentTimeMillis();
            touchDownX = ev.getX();
            touchDownY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            float upX = ev.getX(), upY = ev.getY();
            float deltaX = Math.abs(touchDownX - upX), deltaY = Math.abs(touchDownY - upY);
            long clickTime = System.currentTimeMillis() - touchDownTime;

            // A tap is a touch that moves at most 15 px on each axis and lasts at most 300 ms.
            // Down at (100, 50) and up at (110, 60) after 200 ms counts; up at (120, 50) does not.
            // A tap while the list is open only clears the flag.
            if (!(deltaX > 15 || deltaY > 15) && clickTime <= 300) {
                if (dropDownShowing) {
                    dropDownShowing = false;
                } else if (canShowDropDown) {
                    requestFocusFromTouch();
                    requestFocus();

                    if (canShowDropDown) {
                        showDropDown();
                    }
                }
            }
            break;
        default:
            break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showDropDown() {
        // The flag stops a second open, and the row highlight is applied 250 ms later, once the
        // list exists.
        if (!dropDownShowing) {
            Log.i("movii", " showDropDown() ");
            super.showDropDown();
            postDelayed(new SelectListItemRunnable(this), 250);
            dropDownShowing = true;
        }
    }

    @Override
    public void dismissDropDown() {
        Log.i("movii", " dismissDropDown() ");
        super.dismissDropDown();
        dropDownShowing = false;
    }
}
