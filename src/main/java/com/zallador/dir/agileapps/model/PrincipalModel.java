/*
 * Shared base for user and group principals that reads each value from the first record of the
 * wrapped platform response; DC_NAME feeds the dn strings built by subclasses.
 */
package com.zallador.dir.agileapps.model;

import com.zallador.dir.extdirsvc.datamodel.IPrincipalModel;

public abstract class PrincipalModel
    extends
      BaseModel
    implements
      IPrincipalModel
{
  public static final String DC_NAME = "agileApps";
  
  @Override
  public String getEmail()
  {
    return getFirstRecord().getEmail();
  }

  /**
   * With no records, get(0) on the empty list throws IndexOutOfBoundsException, as does every
   * getter built on it.
   */
  protected Record getFirstRecord()
  {
    // TODO - handle errors or non-existing entry!
    return getPlatform().getRecord().get(0);
  }
}
