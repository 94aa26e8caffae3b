/*
 * Accepts passwords no longer than the threshold; the description is empty for a threshold of 0 or
 * less, though isValid still applies that threshold.
 */
package com.talrero.portal.service.dir.impl.password;

class MaximumPasswordLengthPolicy
  extends AbstractPasswordPolicy
{
  public boolean isValid(String pwd)
  {
    return pwd.length() <= this.threshold;
  }
  
  String getErrMsgTemplate()
  {
    return getLocalizedTemplate("password.max.length");
  }
  
  public String getDescription()
  {
    return this.threshold > 0 ? String.format(getLocalizedTemplate("password.max.length.desc"), new Object[] { Integer.valueOf(this.threshold) }) : "";
  }
}
