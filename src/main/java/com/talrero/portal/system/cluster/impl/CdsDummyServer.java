package com.talrero.portal.system.cluster.impl;

import com.talrero.portal.system.cluster.IServer;

/**
 * Dummy server providing constant configuration for the notification services, which must be always added to the
 * cluster
 */
public class CdsDummyServer extends Server {
  /**
   * Always reports itself as an active, local IS node so the notification role stays in the
   * cluster regardless of ping.
   */
  @Override
  public IServer.ServerType getType() {
    return IServer.ServerType.IS;
  }

  @Override
  public boolean isActive(boolean checkPing) {
    return true;
  }

  @Override
  protected boolean isCurrentClusterNode() {
    return true;
  }

  @Override
  public boolean getActive() {
    return true;
  }

  @Override
  public int getHttpPort() {
    // Throws NumberFormatException if watt.server.port is unset or not an integer.
    return Integer.parseInt(System.getProperty("watt.server.port"));
  }

  @Override
  public String getHttpHost() {
    return System.getProperty("watt.server.host");
  }

  @Override
  public boolean hasRole(String roleName) {
    // The only role it holds; the match ignores case.
    return "notification".equalsIgnoreCase(roleName);
  }
}
