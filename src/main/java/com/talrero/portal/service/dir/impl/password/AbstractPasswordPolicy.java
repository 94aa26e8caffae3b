/*
 * Shared base for password rules. It holds an integer threshold parsed from text, counts regex
 * matches in a password, and formats localized message templates with that threshold.
 */
package com.talrero.portal.service.dir.impl.password;

import com.talrero.portal.resources.Ui;
import com.talrero.portal.service.dir.IPasswordPolicyType;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.system.PortalSystem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class AbstractPasswordPolicy
  implements IPasswordPolicyType
{
  public void setThreshold(String threshold)
  {
    // Throws NumberFormatException for text that is not a decimal integer; until this is called,
    // threshold stays 0.
    this.threshold = Integer.parseInt(threshold);
  }
  
  int getCount(String pwd, String regex)
  {
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(pwd);
    int c = 0;
    // Counts non-overlapping matches, compiling the pattern anew on each call; for regex \d and
    // pwd a1b22 the count is 3.
    while (matcher.find()) {
      c++;
    }
    return c;
  }
  
  public String getErrorMsg()
  {
    return String.format(getErrMsgTemplate(), new Object[] { Integer.valueOf(this.threshold) });
  }
  
  String getLocalizedTemplate(String prop)
  {
    IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
    // Looks up the message for key prop among the Ui resources and returns its localized text.
    IMessageInfo messageInfo = globalProvider.getMessageInfo(Ui.class, prop, null);
    return messageInfo.getLocalizedMessage(false);
  }
  
  abstract String getErrMsgTemplate();
  
  protected int threshold;
}
