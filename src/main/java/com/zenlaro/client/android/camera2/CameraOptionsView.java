/*
 * A floating panel that shows a title and one value from a list of strings, with minus and plus
 * buttons that step through the list. It removes itself from its parent after two seconds without
 * interaction. The constructor builds a vertical stack of title, value and button rows, starts the
 * timeout and applies a rotation. Touch-down on a button cancels the timer and shows a pressed
 * icon, touch-up restores the icon and restarts the timer, and a click moves the index and
 * restarts the timer again. When the timer fires, TimeoutHandler calls removeFromParent.
 */
package com.zenlaro.client.android.camera2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.util.timer.MessageTimerTask;

import java.util.List;
import java.util.Timer;

public class CameraOptionsView extends LinearLayout implements View.OnClickListener, View.OnTouchListener
{
	private int index;
	private List<String> values;
	/**
	 * Index into values of the shown entry. next and previous keep it within 0..size-1, and the
	 * constructor reads it at once, so it must start in range.
	 */
	private int currentIndex;

	private Context context;
	private TextView valueView;
	private LinearLayout plusButton, minusButton;
	private ImageView plusIcon, minusIcon;
	private String title;

	private final String backgroundColor = "#99a2a2a2";

	private Timer timer;
	private MessageTimerTask timeoutTask;
	/**
	 * Delay in milliseconds from the last touch or click until the panel removes itself.
	 */
	private final int timeoutMillis = 2000;
	/**
	 * Built with no Looper argument, so timeout messages, and the removeFromParent call they
	 * trigger, run on the thread that constructs this view.
	 */
	private final Handler timeoutHandler = new TimeoutHandler(this);

	private static final String TAG = CameraOptionsView.class.getSimpleName();

	public CameraOptionsView(Context c, int id, List<String> values, int currentValue, int rotation, String title) {
		super(c);

		context = c;
		index = id;

		this.values = values;
		currentIndex = currentValue;

		this.title = title;

		// general layout
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(250f), ViewGroup.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, so the 250dp-wide panel is centred when its parent is a
		// RelativeLayout.
		mainParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		setLayoutParams(mainParams);
		setGravity(Gravity.CENTER);

		// vertical container holding the title, the value and the buttons
		LinearLayout optionLayout = new LinearLayout(context);
		optionLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		optionLayout.setOrientation(LinearLayout.VERTICAL);
		addView(optionLayout);

		// title layout
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setBackgroundColor(Color.parseColor(backgroundColor));
		titleLayout.setGravity(Gravity.CENTER);
		android.widget.LinearLayout.LayoutParams titleLayoutParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(titleLayoutParams);
		TextView titleText = new TextView(context);
		titleText.setTextColor(ViewUtils.getColor(context, R.color.camera_options_text));
		titleText.setShadowLayer(0.25f, 0f, -1f, ViewUtils.getColor(context, R.color.camera_options_text_shadow));
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		titleLayout.addView(titleText);

		// value layout
		LinearLayout valueLayout = new LinearLayout(context);
		valueLayout.setBackgroundColor(Color.parseColor(backgroundColor));
		valueLayout.setGravity(Gravity.CENTER);
		android.widget.LinearLayout.LayoutParams valueLayoutParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		valueLayoutParams.topMargin = 5;
		valueLayout.setLayoutParams(valueLayoutParams);
		valueView = new TextView(context);
		valueView.setTextColor(ViewUtils.getColor(context, R.color.camera_options_valuetext));
		valueView.setShadowLayer(0.25f, 0f, -1f, ViewUtils.getColor(context, R.color.camera_options_valuetext_shadow));
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		valueLayout.addView(valueView);

		// button layout
		LinearLayout optionButtonLayout = new LinearLayout(context);
		optionButtonLayout.setGravity(Gravity.CENTER);
		android.widget.LinearLayout.LayoutParams buttonLayoutParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.topMargin = 5;
		optionButtonLayout.setLayoutParams(buttonLayoutParams);

		plusButton = new LinearLayout(context);
		// Width 0 with weight 1 splits the row evenly between the two buttons. The 5px left margin
		// is the gap after the minus button, which is added first.
		android.widget.LinearLayout.LayoutParams plusParams = new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		plusParams.leftMargin = 5;
		plusButton.setLayoutParams(plusParams);
		plusButton.setBackgroundColor(Color.parseColor(backgroundColor));
		plusButton.setGravity(Gravity.CENTER);

		plusButton.setOnClickListener(CameraOptionsView.this);
		plusButton.setOnTouchListener(CameraOptionsView.this);

		minusButton = new LinearLayout(context);
		minusButton.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		minusButton.setBackgroundColor(Color.parseColor(backgroundColor));
		minusButton.setGravity(Gravity.CENTER);

		minusButton.setOnClickListener(CameraOptionsView.this);
		minusButton.setOnTouchListener(CameraOptionsView.this);

		plusIcon = new ImageView(context);
		plusIcon.setImageResource(R.drawable.co_plus);
		minusIcon = new ImageView(context);
		minusIcon.setImageResource(R.drawable.co_minus);

		plusButton.addView(plusIcon);
		minusButton.addView(minusIcon);

		optionButtonLayout.addView(minusButton);
		optionButtonLayout.addView(plusButton);

		// values.get throws IndexOutOfBoundsException if currentValue is outside the list.
		valueView.setText(this.values.get(currentIndex));
		titleText.setText(title);

		optionLayout.removeAllViews();
		optionLayout.addView(titleLayout);
		optionLayout.addView(valueLayout);
		optionLayout.addView(optionButtonLayout);

		// Started here so that a panel that is never touched still disappears after timeoutMillis.
		startTimeout();
		setDisplayRotation(rotation);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		// Holding a finger down keeps the panel open, and lifting it restarts the full delay.
		if (action == MotionEvent.ACTION_DOWN)
			cancelTimeout();
		else if (action == MotionEvent.ACTION_UP)
			startTimeout();

		// Only DOWN and UP change the icon; other actions such as MOVE leave it as it is.
		if (v.equals(minusButton)) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					setIconImage(minusIcon, R.drawable.co_minus_neg);
					break;
				case MotionEvent.ACTION_UP:
					setIconImage(minusIcon, R.drawable.co_minus);
					break;
			}
			minusButton.invalidate();
		} else if (v.equals(plusButton)) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					setIconImage(plusIcon, R.drawable.co_plus_neg);
					break;
				case MotionEvent.ACTION_UP:
					setIconImage(plusIcon, R.drawable.co_plus);
					break;
			}
			plusButton.invalidate();
		}

		// Returning false lets the button's own touch handling go on, so the click is still
		// detected and onClick runs.
		return false;
	}

	private void setIconImage(ImageView iv, int res) {
		iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), res));
	}

	@Override
	public void onClick(View v) {
		// The touch-up in onTouch has already scheduled a timer, so cancelling it first keeps a
		// single timeout pending.
		cancelTimeout();

		if (v.equals(minusButton))
			previous();
		else if (v.equals(plusButton))
			next();

		startTimeout();

		this.invalidate();
	}

	/**
	 * Steps forward one entry unless already at the last one, and returns the resulting index
	 * either way; e.g. with three values and index 2, it stays at 2.
	 */
	public int next() {
		if (currentIndex+1 < values.size()) {
			currentIndex++;
			String nextValue = values.get(currentIndex);
			valueView.setText(nextValue);
		}

		return currentIndex;
	}

	/**
	 * Mirror of next: it stops at index 0 and returns 0 unchanged there.
	 */
	public int previous() {
		if (currentIndex-1 >= 0) {
			currentIndex--;
			String prevValue = values.get(currentIndex);
			valueView.setText(prevValue);
		}

		return currentIndex;
	}

	/**
	 * Each call creates a new java.util.Timer with its own background thread. The task, built with
	 * timeoutHandler and the camera_options_timeout id that TimeoutHandler matches on, runs once
	 * after timeoutMillis.
	 */
	private void startTimeout() {
		timeoutTask = new MessageTimerTask(timeoutHandler, R.id.camera_options_timeout);
		timer = new Timer();
		timer.schedule(timeoutTask, timeoutMillis);
	}

	/**
	 * Timer.cancel drops any scheduled task and ends the timer thread. Nulling both fields makes a
	 * repeat call do nothing.
	 */
	private void cancelTimeout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}

	public final void removeFromParent() {
		ViewParent parent = this.getParent();
		// With no parent nothing happens, so being removed twice has no further effect.
		if (parent != null)
			((ViewGroup) parent).removeView(this);
	}

	/**
	 * Codes 0 to 3 match the values of Surface.ROTATION_0 to ROTATION_270 that OrientationSensor
	 * reports. Code 1 turns the panel -90 degrees and 3 turns it 90, and any other code leaves the
	 * rotation unchanged.
	 */
	public final void setDisplayRotation(int rotation) {
		switch (rotation) {
			case 0:
				setRotation(0f);
				break;
			case 1:
				setRotation(-90f);
				break;
			case 2:
				setRotation(180f);
				break;
			case 3:
				setRotation(90f);
				break;
		}
	}
}
