/*
 * Base for rules that pass when a password has at least threshold matches of the subclass regex,
 * counted with getCount.
 */
package com.talrero.portal.service.dir.impl.password;

abstract class AbstractMinimumNumberSymbolsPolicy extends AbstractPasswordPolicy
{
  public boolean isValid(String pwd)
  {
    return getCount(pwd, getRegex()) >= this.threshold;
  }
  
  abstract String getRegex();

  String generateMinDesc(String template, int minThreshold)
  {
    // The description is empty unless threshold exceeds minThreshold; with minThreshold 0 and
    // threshold 2, the template is formatted with 2.
    return this.threshold > minThreshold ? String.format(getLocalizedTemplate(template), new Object[] { Integer.valueOf(this.threshold) }) : "";
  }
}
