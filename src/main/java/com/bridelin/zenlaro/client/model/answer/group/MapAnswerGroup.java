package com.bridelin.zenlaro.client.model.answer.group;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.h.route.Route2;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;

/**
 * A map screen's model: its pins (markers) by index, and the route drawn between them.
 */
public interface MapAnswerGroup extends ExtendedAnswerGroup {
	String getMapType();
	/** A pin answer that is selected (and so not draggable). */
	boolean isPinAnswer(int index);
	boolean isShowMyLocation();
	int getClickEventType();
	void loadQuestion();

	int getMarkerCount();
	String getMarkerTitle(int index);
	double getMarkerLatitude(int index);
	double getMarkerLongitude(int index);
	int getMarkerColor(int index);
	Color2 getMarkerTextColor(int index);
	Object getMarkerImage(int index);
	boolean isMarkerDraggable(int index);
	boolean isMarkerEditable(int index);
	String getCoordinateSeparator(int index);
	PreparedAnswer getMarkerAnswer(int index);
	short getAnswerId(int index);
	String getClientKey(int index);

	boolean isShowRoute();
	Route2 getRoute();
	String getTravelMode();
}
