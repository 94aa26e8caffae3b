/*
 * Groups a fixed set of servers under a role name and exposes them through a small property map.
 * The constructor keeps the caller's collection as is and records two properties, "name" and
 * "server", the latter a comma-joined list of component names. That list is built once, so later
 * changes to the collection show up in getServers and isServerInRole but not in the "server"
 * property.
 */
package com.talrero.portal.system.cluster.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IClusterRole;
import com.talrero.portal.system.cluster.IServer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cluster Role that consist of a collection of servers
 */
public class ClusterRole implements IClusterRole {
  /**
   * Name of the role
   */
  protected String m_name = null;
  /**
   * List of the servers that consist this role
   */
  protected Collection<IServer> m_servers = null;
  /**
   * Array of properties
   */
  protected Map<String, Object> m_properties = new HashMap<String, Object>(2);

  /**
   * Constructor
   * 
   * @param servers collection servers {@link IServer}
   * @param name role name
   */
  public ClusterRole (Collection<IServer> servers, String name) {
    m_servers = servers;
    m_name = name;
    m_properties.put("name", name);
    // For servers with component names a, b and c this builds "a,b,c"; an empty collection gives
    // an empty string.
    StringBuffer sb = new StringBuffer();
    for (Iterator<IServer> it = m_servers.iterator(); it.hasNext();) {
      sb.append(it.next().getComponentName());
      if (it.hasNext()) {
        sb.append(",");
      }
    }
    m_properties.put("server", sb.toString());
  }

  @Override
  public String getName() {
    return m_name;
  }

  @Override
  public Collection<IServer> getServers() {
    return m_servers;
  }
  
  public boolean isServerInRole(String serverName) {
    for (IServer server : m_servers) {
      // The match is exact and case-sensitive on component name, and a null serverName yields
      // false.
      if (server.getComponentName().equals(serverName)) {
        return true;
      }
    }
    return false;
  }

  public Map<String, Object> getProperties() throws PortalException {
    return m_properties;
  }

  public Object getProperty(String name) throws PortalException {
    return m_properties.get(name);
  }

  public Collection<String> getPropertyNames() throws PortalException {
    return m_properties.keySet();
  }

  /**
   * Roles carry no URI, so callers always get null here.
   */
  public IURI getURI() throws PortalException {
    return null;
  }

  @Override
  public String toString() {
    return getName() + " " +  getServers();
  }
}
