/*
 * Connects a SeekBar to its SliderItemLayout through the layout's package-visible fields. A user
 * drag updates the value label, the touch start calls the layout's touch listener, and releasing
 * the thumb reports the label text to the value listener.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.view.View;
import android.widget.SeekBar;

final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

	final SliderItemLayout slider;
	
	SliderChangeListener(SliderItemLayout slider) {
		this.slider = slider;
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The reported value is the label text, so it matches what the user saw. Without a
		// listener nothing is sent.
		if(this.slider.valueListener != null) {
			this.slider.valueListener.onValueBound(this.slider, this.slider.valueLabel.getText().toString());
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		this.slider.touchListener.execute();
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		new StringBuilder("onProgressChanged() progress=").append(progress).append(" fromUser=").append(fromUser);
		
		// Only user drags update the label and progress. With stepSize 5, minValue 10 and progress
		// 3, the label shows 25.
		if(fromUser) {	
			this.slider.valueLabel.setVisibility(View.VISIBLE);			
			this.slider.valueLabel.setText(String.valueOf(this.slider.stepSize * progress + this.slider.minValue));
			this.slider.progress = progress;
		}
		
		// Set for every change, including programmatic ones, so the next global layout pass moves
		// the label to follow the thumb.
		this.slider.needsLayout = true;
	}
}
