package com.bridelin.zenlaro.client.layout.grid;

/**
 * Listener for question state and value changes.
 */
public interface QuestionChangeListener {

  
  /**
   * Sets the text state.
   * 
   * @param state the state 
   * @param changedState the changed state
   */
  void setTextState(String state, boolean changedState);
  
  /**
   * Sets the flag state.
   * 
   * @param flag the new flag
   * @param changedFlag the changed flag
   */
  void setFlagState(boolean flag, boolean changedFlag);

  /**
   * Sets the text value.
   * 
   * @param value the new text value
   * @param changedText the changed text
   */
  void setTextValue(String value, boolean changedText);

  /**
   * Sets the flag value.
   * 
   * @param value the new flag value
   * @param changedFlag the changed flag
   */
  void setFlagValue(boolean value, boolean changedFlag);
}
