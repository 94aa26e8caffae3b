/*
 * Minimum-count rule for characters matched by \d, which without flags covers ASCII 0-9 only; a
 * description appears only for thresholds above 0.
 */
package com.talrero.portal.service.dir.impl.password;

class MinimumNumberDigitsPolicy
  extends AbstractMinimumNumberSymbolsPolicy
{
  protected String getRegex()
  {
    return "\\d";
  }
  
  protected String getErrMsgTemplate()
  {
    return getLocalizedTemplate("password.min.digits");
  }
  
  public String getDescription()
  {
    return generateMinDesc("password.min.digits.desc", 0);
  }
}
