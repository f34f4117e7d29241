/*
 * Describes an answer group that supplies MetaioTrigger objects and reports whether its loading
 * has finished.
 */
package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.metaio.trigger.MetaioTrigger;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/**
 * Adds only these two getters to ExtendedAnswerGroup.
 */
public interface ImageArrayRecord extends ExtendedAnswerGroup {

  /** Returns the triggers */
  public MetaioTrigger[] getTriggers ();

  /** True once loaded */
  public boolean isLoaded ();

}
