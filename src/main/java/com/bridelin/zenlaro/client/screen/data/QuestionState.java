package com.bridelin.zenlaro.client.screen.data;

/**
 * The QuestionState holds the processing state of a question.
 */
public final class QuestionState {

  /** The state. */
  public byte state = NONE;

  /** The Constant NONE. */
  public static final byte NONE = 0;

  /** The Constant INIT. */
  public static final byte INIT = 1;

  /** The Constant MEL_ON_ENTER. */
  public static final byte MEL_ON_ENTER = 2;

  /** The Constant PREPARED. */
  public static final byte PREPARED = 3;

  /** The Constant MEL_SCREEN_VALUE_CHANGE_EVENT. */
  public static final byte MEL_SCREEN_VALUE_CHANGE_EVENT = 4;

  /** The Constant MEL_EXTERNAL_EVENT. */
  public static final byte MEL_EXTERNAL_EVENT = 5;

  /** The Constant BACK_EVENT. */
  public static final byte BACK_EVENT = 6;

  /** The Constant BACK_VALIDATION. */
  public static final byte BACK_VALIDATION = 7;

  /** The Constant MEL_ON_LEAVE_BACK. */
  public static final byte MEL_ON_LEAVE_BACK = 8;

  /** The Constant BACK_TRANSITION. */
  public static final byte BACK_TRANSITION = 9;

  /** The Constant RELOAD_EVENT. */
  public static final byte RELOAD_EVENT = 10;

  /** The Constant OK_EVENT. */
  public static final byte OK_EVENT = 11;

  /** The Constant MEL_ON_LEAVE_OK_PREPARE. */
  public static final byte MEL_ON_LEAVE_OK_PREPARE = 12;

  /** The Constant MEL_ON_LEAVE_OK_PERSIST. */
  public static final byte MEL_ON_LEAVE_OK_PERSIST = 13;

  /** The Constant FORWARD_VALIDATION. */
  public static final byte FORWARD_VALIDATION = 14;

  /** The Constant FORWARD_TRANSITION. */
  public static final byte FORWARD_TRANSITION = 15;

  /** The Constant FINALIZE. */
  public static final byte FINALIZE = 16;

  /**
   * Checks if is screen value change.
   *
   * @return true, if is screen value change
   */
  public final boolean isScreenValueChange() {
    return state == MEL_SCREEN_VALUE_CHANGE_EVENT;
  }

  /**
   * Checks if is external event.
   *
   * @return true, if is external event
   */
  public final boolean isExternalEvent() {
    // A screen value change also counts as an external event. isScreenValueChange singles out that
    // case.
    return state == MEL_SCREEN_VALUE_CHANGE_EVENT || state == MEL_EXTERNAL_EVENT;
  }

  /**
   * Checks if is ok event.
   *
   * @return true, if is ok event
   */
  public final boolean isOkEvent() {
    return state == OK_EVENT;
  }

  /**
   * This is true in both leave-OK phases, prepare and persist, and false for OK_EVENT itself.
   */
  public final boolean isLeaveOkEvent() {
    return state == MEL_ON_LEAVE_OK_PREPARE || state == MEL_ON_LEAVE_OK_PERSIST;
  }

  /**
   * This is true only while the enter logic runs. It turns false once the state moves to PREPARED.
   */
  public final boolean isOnEnter() {
    return state == MEL_ON_ENTER;
  }
  
  /**
   * True while the leave logic runs (back or either leave-OK phase).
   */
  public final boolean isLeaving() {
    return state == MEL_ON_LEAVE_BACK || isLeaveOkEvent();
  }

  /**
   * True while the screen is still in its reset phases (before PREPARED): it takes no named values yet.
   */
  public final boolean reset() {
    return state < PREPARED;
  }

  /**
   * True while the shown screen changes in place, so each change is reported to the view.
   */
  public final boolean isNotifying() {
    return isExternalEvent();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("QuestionState=");
    // A state outside NONE to FINALIZE matches no case, which leaves just "QuestionState=".
    switch (state) {
      case NONE:
        stringBuffer.append("None");
        break;
      case INIT:
        stringBuffer.append("Init");
        break;
      case MEL_ON_ENTER:
        stringBuffer.append("MELOnEnter");
        break;
      case PREPARED:
        stringBuffer.append("Prepared");
        break;
      case MEL_SCREEN_VALUE_CHANGE_EVENT:
        stringBuffer.append("MELScreenValueChangeEvent");
        break;
      case MEL_EXTERNAL_EVENT:
        stringBuffer.append("MELExternalEvent");
        break;
      case BACK_EVENT:
        stringBuffer.append("BackEvent");
        break;
      case BACK_TRANSITION:
        stringBuffer.append("BackTransition");
        break;
      case BACK_VALIDATION:
        stringBuffer.append("BackValidation");
        break;
      case MEL_ON_LEAVE_BACK:
        stringBuffer.append("MELOnLeaveBack");
        break;
      case FORWARD_TRANSITION:
        stringBuffer.append("ForwardTransition");
        break;
      case FORWARD_VALIDATION:
        stringBuffer.append("ForwardValidation");
        break;
      case FINALIZE:
        stringBuffer.append("Finalize");
        break;
      case RELOAD_EVENT:
        stringBuffer.append("ReloadEvent");
        break;
      case MEL_ON_LEAVE_OK_PREPARE:
        stringBuffer.append("MELOnLeaveOkPrepare");
        break;
      case MEL_ON_LEAVE_OK_PERSIST:
        stringBuffer.append("MELOnLeaveOkPersist");
        break;
      case OK_EVENT:
        stringBuffer.append("OkEvent");
        break;
    }
    return stringBuffer.toString();
  }

}
