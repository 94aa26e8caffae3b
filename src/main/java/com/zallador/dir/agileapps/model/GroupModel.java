/*
 * Exposes a group principal read from the first record of the wrapped response: record name,
 * record id as uid, and parent team id.
 */
package com.zallador.dir.agileapps.model;

import com.zallador.dir.extdirsvc.datamodel.IGroupModel;

public class GroupModel
    extends
      PrincipalModel
    implements
      IGroupModel
{
  public GroupModel()
  {
    super();
  }
  
  @Override
  public int getType()
  {
    // group principal type
    return 1;
  }

  @Override
  public String getName()
  {
    return getFirstRecord().getName();
  }

  @Override
  public String getUid()
  {
    return getFirstRecord().getId();
  }

  @Override
  public String getDn()
  {
    StringBuilder sb = new StringBuilder();
    // For a record id of 42 this gives uid=42,dc=agileApps.
    sb.append("uid=")
      .append(getUid())
      .append(',')
      .append("dc=")
      .append(DC_NAME);
    return sb.toString();
  }
  
  public String getParentId()
  {
    return getFirstRecord().getParentTeamId();
  }
}
