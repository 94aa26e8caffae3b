/*
 * Minimum-count rule for ASCII uppercase A-Z, so other uppercase letters do not count; a
 * description appears only for thresholds above 0.
 */
package com.talrero.portal.service.dir.impl.password;

class MinimumNumberUppercaseCharactersPolicy
  extends AbstractMinimumNumberSymbolsPolicy
{
  String getErrMsgTemplate()
  {
    return getLocalizedTemplate("password.min.uppercase");
  }
  
  String getRegex()
  {
    return "[A-Z]";
  }
  
  public String getDescription()
  {
    return generateMinDesc("password.min.uppercase.desc", 0);
  }
}
