/*
 * Shows a queue of validations as a dialog, one at a time. prepare takes the head of the vector
 * and stays current, or passes straight to the next state when the vector is null or empty.
 * Acknowledging a warning (type 0) removes it and builds a new state over the same vector, so the
 * queue drains by one per acknowledgment. An error, or an explicit cancel, returns the cancel
 * state. The object is its own action element and supplies the dialog's texts, labels, colours and
 * separator settings from the session, settings store and application manager.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.license.LicenseAcceptance;
import com.bridelin.zenlaro.client.model.Validation;
import com.bridelin.zenlaro.client.h.factory.RouteFactory;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.g.form.TextualItem;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.util.StringUtils2;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shows the pending validations one after another.
 */
public final class MoveletValidation extends ControllerStateBase implements State, TextualItem
{
  /**
   * Mutated in place: removeElement changes the very vector the caller passed, and each successor
   * shares it.
   */
  private final Vector      validations;
  /**
   * Set only in prepare when a validation exists. getMessage dereferences it, so prepare must run
   * first.
   */
  private ValueCodec        uiFactory;
  private final State  cancelState, nextState;
  /**
   * The head of the queue, which stays null if the queue was empty. getTimeouts, text, weight,
   * getMessage and getSoundLevel all dereference it.
   */
  private Validation        validation;
  private final int         seconds;
  private final Object      eventParam;

  public MoveletValidation(com.bridelin.zenlaro.client.prepared.MoveletState moveletData, final Vector validations, final State cancelState, final State nextState, final int seconds, final Object eventParam)
  {
    super(moveletData);

    this.validations = validations;
    this.nextState   = nextState;
    this.cancelState = cancelState;
    this.seconds     = seconds;
    this.eventParam  = eventParam;
  }

  @Override
  public final State prepare()
  {
    State nextState = this;

    if(validations != null && validations.size() != 0)
    {
      uiFactory  = session.codec;
      validation = (Validation)validations.elementAt(0);
    } else {
      nextState = this.nextState;
    }

    return nextState;
  }

  @Override
  public final int getEventId()
  {
    return 21;
  }

  @Override
  public final Integer[] getTimeouts()
  {
    Integer[] timeouts = null;

    // Only warnings time out. Seconds become milliseconds, so 5 gives a single timeout of 5000.
    if(seconds > 0 && validation.getType() == 0)
    {
      timeouts = new Integer[] { new Integer(seconds * 1000) };
    }

    return timeouts;
  }

  @Override
  public final Element getAction()
  {
    return this;
  }

  @Override
  public final ScreenProvider getTransition()
  {
    return null;
  }

  @Override
  public final boolean isStable()
  {
    return false;
  }

  @Override
  public final State dispatchOther(final int event, final Data eventParam)
  {
    // Events 230 and 240 advance past a warning and fall through to cancel for other types. Event
    // 241 cancels and 242 returns the success state, while any other event keeps this dialog.
    switch(event)
    {
      case 230:
      case 240:
      {
        if(validation.getType() == 0)
        {
          validations.removeElement(validation);

          // The new state carries the constructor's parameter, not the event data passed in here.
          return new MoveletValidation(stateData, validations, cancelState, nextState, seconds, this.eventParam);
        }
      }
      // other validation types fall through to cancel

      case 241:
      {
        return cancelState;
      }

      case 242:
      {
        return getSuccessState();
      }
    }

    return this;
  }

  public final Object getParameter()
  {
    return eventParam;
  }

  @Override
  public final Object getProperty(final int globalID)
  {
    return appManager.getCachedValue(globalID);
  }

  @Override
  public final ColorScheme getColorScheme()
  {
    return settingsStore.options;
  }

  @Override
  public final ValueProvider getValueProvider()
  {
    return settingsStore.optionsHandler;
  }

  @Override
  public final String text()
  {
    // Each attribute key found in the text is replaced by its value as a string; for example, text
    // "Max {n}" with key "{n}" mapped to 10 becomes "Max 10". Hashtable gives no key order, so
    // keys that overlap each other can resolve differently.
    String text = validation.getText();

    final Hashtable xx = validation.attributes;

    if(xx != null)
    {
      for(final Enumeration en = xx.keys(); en.hasMoreElements();)
      {
        final String val = en.nextElement().toString();
        text = StringUtils2.replaceAllOccurrences(text, val, StringUtils2.toStringOrEmpty(xx.get(val)));
      }
    }

    return text;
  }

  @Override
  public final int weight()
  {
    return validation.getType();
  }

  @Override
  public final String getMessage()
  {
    String title;

    // Warnings and errors get localized headings. Any other type fails when a display is present
    // and otherwise gets an empty title, which may then be upper-cased.
    switch(validation.getType())
    {
      case 0:
      {
        title = uiFactory.decrypt("validation-warning");
      } break;

      case 1:
      {
        title = uiFactory.decrypt("validation-error");
      } break;

      default:
      {
        if(display != null)
        {
          throw new IllegalStateException(String.valueOf(validation.getType()));
        }
        title = "";
      }
    }

    if(appManager.screenTitleTextCapitalized)
    {
      title = title.toUpperCase();
    }

    return title;
  }

  @Override
  public final byte getTitleAlignment()
  {
    byte styleCode;

    // Falls back to 0 when no header alignment is configured.
    final Byte code = appManager.headerTextAlignment;

    if(code != null)
    {
      styleCode = code.byteValue();
    } else {
      styleCode = 0;
    }

    return styleCode;
  }

  @Override
  public final Color2 getTitleStyle()
  {
    return RouteFactory.newRouteWithFlag(false, null, null, appManager, settingsStore);
  }

  @Override
  public final boolean isVibrate()
  {
    final LicenseAcceptance license = session.licenseManager.getLicense();

    // Vibrates only when license enforcement is on and the license is not yet accepted.
    return appManager.enforceCsvLicense
           && !license.isAccepted();
  }

  @Override
  public final Level getSoundLevel()
  {
    Level softKeyCommand = null;

    final LicenseAcceptance license = session.licenseManager.getLicense();

    // A sound level exists only when enforcement is on and a license is required. Warnings map to
    // 3, errors to 4 and other types to -1; otherwise the result is null.
    if(session.config.enforceCsvLicense
       && license.isRequired())
    {
      byte softKeyType;

      switch(validation.getType())
      {
      case 0: softKeyType = 3; break;
      case 1: softKeyType = 4; break;

      default: softKeyType = -1; break;
      }

      softKeyCommand = new Level(softKeyType);
    }

    return softKeyCommand;
  }

  @Override
  public final String getBackButtonText()
  {
    String label = session.codec.decrypt("command-cancel");

    if(appManager.screenMainButtonsTextCapitalized)
    {
      label = label.toUpperCase();
    }

    return(label);
  }

  @Override
  public final Color2 getFooterBackStyle()
  {
    return RouteFactory.newRouteWithIntegerA(null, null, null, appManager, settingsStore);
  }

  @Override
  public final String getOkButtonText()
  {
    String label = session.codec.decrypt("command-ok");

    if(appManager.screenMainButtonsTextCapitalized)
    {
      label = label.toUpperCase();
    }

    return(label);
  }

  @Override
  public final Color2 getFooterOkStyle()
  {
    return RouteFactory.newRouteWithIntegerB(null, null, null, appManager, settingsStore);
  }

  // The wait screen's dialog: getMessage is its heading, text() its body, the back button is
  // labelled by getTitle and the OK button by getSubtitle.
  @Override
  public final String getTitle()
  {
    return getBackButtonText();
  }

  @Override
  public final String getSubtitle()
  {
    return getOkButtonText();
  }

  @Override
  public final Color2 getPositiveLabel()
  {
    return getTitleStyle();
  }

  @Override
  public final Color2 getNegativeLabel()
  {
    return appManager.dialogPopupColor;
  }

  @Override
  public final Paint2 getPositiveAction()
  {
    return getStrokePaint();
  }

  @Override
  public final Paint2 getNegativeAction()
  {
    return getFillPaint();
  }

  @Override
  public final String getScreenTitle()
  {
    return getMessage();
  }

  @Override
  public final Object getScreenTypeIcon()
  {
    return null;
  }

  @Override
  public final boolean isHeaderSeparatorVisible()
  {
    return false;
  }

  @Override
  public final byte getHeaderSeparatorStyle()
  {
    return 0;
  }

  @Override
  public final byte getHeaderSeparatorWeight()
  {
    return 0;
  }

  @Override
  public final boolean isFooterSeparatorVisible()
  {
    return false;
  }

  @Override
  public final byte getFooterSeparatorStyle()
  {
    return 0;
  }

  @Override
  public final byte getFooterSeparatorWeight()
  {
    return 0;
  }

  @Override
  public final double getScale()
  {
    // The multiplier is a percentage: 120 gives a scale of 1.2.
    return(double)(appManager.fontSizeMultiplier) / 100.0;
  }

  @Override
  public final Boolean getBusy()
  {
    return Boolean.TRUE;
  }

  @Override
  public final Boolean getBlocking()
  {
    return Boolean.TRUE;
  }

  @Override
  public final boolean resetsQueues()
  {
    return false;
  }

  @Override
  public final String toString()
  {
    return "ControllerStateMoveletValidation=[_managerFactory=" + session + "; _currentValidation=" + validation + "]";
  }
}
