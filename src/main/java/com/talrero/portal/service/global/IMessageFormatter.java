/*
 * Formats a message or a date from a resource bundle key; each call takes one flag for expecting
 * an exception and another for using a default.
 */
package com.talrero.portal.service.global;

import com.talrero.portal.system.IComponent;

import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

public interface IMessageFormatter extends IComponent {

  public String format(boolean expectException, ResourceBundle resourceBundle, String messageKey, boolean useDefault);
  public String format(boolean expectException, ResourceBundle resourceBundle, String messageKey, Object[] messageArgs, Locale locale, boolean useDefault);
  public String formatDate(boolean expectException, ResourceBundle resourceBundle, String messageKey, Date date, boolean useDefault);
}
