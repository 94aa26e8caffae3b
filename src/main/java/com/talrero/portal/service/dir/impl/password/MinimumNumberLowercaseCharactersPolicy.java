/*
 * Minimum-count rule for ASCII lowercase a-z, so accented lowercase letters do not count; a
 * description appears only for thresholds above 0.
 */
package com.talrero.portal.service.dir.impl.password;

class MinimumNumberLowercaseCharactersPolicy
  extends AbstractMinimumNumberSymbolsPolicy
{
  String getErrMsgTemplate()
  {
    return getLocalizedTemplate("password.min.lowercase");
  }
  
  String getRegex()
  {
    return "[a-z]";
  }
  
  public String getDescription()
  {
    return generateMinDesc("password.min.lowercase.desc", 0);
  }
}
