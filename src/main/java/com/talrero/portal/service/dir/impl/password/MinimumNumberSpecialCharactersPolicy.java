/*
 * Minimum-count rule for characters matched by \W: anything but ASCII letters, digits and
 * underscore, so spaces count and underscores do not.
 */
package com.talrero.portal.service.dir.impl.password;

class MinimumNumberSpecialCharactersPolicy
  extends AbstractMinimumNumberSymbolsPolicy
{
  String getRegex()
  {
    return "\\W";
  }
  
  String getErrMsgTemplate()
  {
    return getLocalizedTemplate("password.min.special.chars");
  }
  
  public String getDescription()
  {
    return generateMinDesc("password.min.special.chars.desc", 0);
  }
}
