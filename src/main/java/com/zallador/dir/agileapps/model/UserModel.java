/*
 * Exposes a user principal read from the first record: the username serves as both name and uid,
 * and the active flag decides whether the user counts as disabled.
 */
package com.zallador.dir.agileapps.model;

import com.zallador.dir.extdirsvc.datamodel.IUserModel;

public class UserModel
    extends
      PrincipalModel
    implements
      IUserModel
{
  public UserModel()
  {
    super();
  }
  
  @Override
  public String getName()
  {
    return getFirstRecord().getUsername();
  }
  
  @Override
  public String getUid()
  {
    return getName();
  }

  @Override
  public String getDn()
  {
    StringBuilder sb = new StringBuilder();
    // For username jdoe and record id 7 this gives uid=jdoe,dc=agileApps,id=7.
    sb.append("uid=")
      .append(getUid())
      .append(',')
      .append("dc=")
      .append(DC_NAME)
      .append(',')
      .append("id=")
      .append(getFirstRecord().getId());
    return sb.toString();
  }

  @Override
  public String getFirstName()
  {
    return getFirstRecord().getFirstName();
  }

  @Override
  public String getFullName()
  {
    // String concatenation turns a null part into the text null, e.g. Ann null.
    return getFirstName() + " " + getLastName();
  }

  @Override
  public String getLastName()
  {
    return getFirstRecord().getLastName();
  }

  @Override
  public boolean isUserDisabled()
  {
    return !isActive();
  }

  private boolean isActive()
  {
    // value might be missing
    try
    {
      // "1" means active and "0" inactive; null or non-numeric text makes Integer.valueOf throw,
      // which counts as inactive, so the user is reported disabled.
      return Integer.valueOf(getFirstRecord().getActive()) != 0;
    } catch(Exception e)
    {
      return false;
    }
  }

  @Override
  public int getType()
  {
    // user principal type
    return 0;
  }
}
