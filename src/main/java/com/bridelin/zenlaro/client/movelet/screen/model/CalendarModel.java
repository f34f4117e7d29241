package com.bridelin.zenlaro.client.movelet.screen.model;

import com.bridelin.zenlaro.client.appointment.model.AppointmentProvider;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/**
 * The calendar screen (screen type 8): the shown range and view mode, the appointments by index
 * and the answers (id and client key) that actions, changes and data selections reply to.
 */
public interface CalendarModel extends ExtendedAnswerGroup {

    void prepare();

    int getScreenId();

    String getHeaderText();

    String getDateString();

    String getStartDate();

    String getEndDate();

    /** The appointments by day that the month, day and week views show. */
    AppointmentProvider getCache();

    /** True in the month view's no-appointments mode while expanded: the day cells and the appointment list leave out the colour bars. */
    boolean isHideColorBars();

    byte getViewMode();

    byte getToggleButtonType();

    boolean isExpanded();

    boolean isSwitchViewButtonVisible();

    boolean isCurrentTimeVisible();

    boolean hasActionFooter();

    short getAnswerId(int id);

    /** The client key of the appointment's answer. */
    String getAnswerIndex(int id);

    String getAnswerValueText(int id);

    /** The kind of event a selection of the appointment sends. */
    byte getAnswerConstraint(int id);

    short getActionPrimaryKey();

    String getActionSecondaryKey();

    short getChangePrimaryKey();

    String getChangeSecondaryKey();

    short getDataPrimaryKey();

    String getDataSecondaryKey();

    // The header and footer colours and the month view's style.

    Color2 getHeaderStyle();

    Color2 getFooterStyle();

    byte getDefaultMode();
}
