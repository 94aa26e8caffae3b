/*
 * Accepts passwords at least threshold UTF-16 chars long; unlike the other length and count rules,
 * its description is formatted for every threshold, including 0.
 */
package com.talrero.portal.service.dir.impl.password;

class MinimumPasswordLengthPolicy
  extends AbstractPasswordPolicy
{
  public boolean isValid(String pwd)
  {
    return pwd.length() >= this.threshold;
  }
  
  String getErrMsgTemplate()
  {
    return getLocalizedTemplate("password.too.short");
  }
  
  public String getDescription()
  {
    return String.format(getLocalizedTemplate("password.too.short.desc"), new Object[] { Integer.valueOf(this.threshold) });
  }
}
