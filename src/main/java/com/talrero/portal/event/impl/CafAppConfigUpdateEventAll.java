/*
 * Differs from CafAppConfigUpdateEvent only in that includeLocal returns true, which also shows in
 * its toString output.
 */
package com.talrero.portal.event.impl;

import java.util.Set;

public class CafAppConfigUpdateEventAll extends CafAppConfigUpdateEvent {

  private static final long serialVersionUID = 1L;

  public CafAppConfigUpdateEventAll(String appName, Set<String> fieldNames, String userName) {
    super(appName, fieldNames, userName);
  }

  @Override
  public boolean includeLocal()
  {
    return true;
  }

}
