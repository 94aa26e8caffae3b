/*
 * Rejects a password when a run of one repeated character is longer than the threshold; characters
 * are compared exactly, so case matters.
 */
package com.talrero.portal.service.dir.impl.password;

class MaximumNumberIdenticalCharactersPolicy
  extends AbstractPasswordPolicy
{
  public boolean isValid(String pwd)
  {
    // count is the length of the current run; with threshold 2, aaab fails at the third a, when
    // count reaches 3.
    int count = 1;
    for (int i = 1; i < pwd.length(); i++)
    {
      if (pwd.charAt(i) == pwd.charAt(i - 1)) {
        count++;
      } else {
        count = 1;
      }
      // a threshold of 1 or less disables this check
      if ((count > this.threshold) && (this.threshold > 1)) {
        return false;
      }
    }
    return true;
  }
  
  String getErrMsgTemplate()
  {
    return getLocalizedTemplate("password.identical.chars");
  }
  
  public String getDescription()
  {
    return this.threshold > 1 ? String.format(getLocalizedTemplate("password.identical.chars.desc"), new Object[] { Integer.valueOf(this.threshold) }) : "";
  }
}
