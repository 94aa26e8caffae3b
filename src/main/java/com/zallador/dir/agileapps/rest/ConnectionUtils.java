/*
 * Builds and caches one Jersey client per connection config and hands out web targets rooted at
 * that config's connection URL. The cache is a static map shared by the whole process. clear
 * empties it so that later calls build new clients.
 */
package com.zallador.dir.agileapps.rest;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.logging.LoggingFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionUtils
{
  /**
   * Milliseconds, as Jersey's CONNECT_TIMEOUT property expects, so 10 seconds.
   */
  private static final int CONNECT_TIMEOUT = 10_000;
  // TODO - review usage of static fields!
  private static Map<ConnectionConfig, Client> clientMap = new HashMap<ConnectionConfig, Client>();
  private static final Logger logger = LoggerFactory.getLogger(ConnectionUtils.class);
  
  public static Client getClient(ConnectionConfig cfg)
  {
    // HashMap lookup, so two configs share a client only if ConnectionConfig's equals and hashCode
    // match. On a miss a client is built under the class lock and stored.
    Client client = clientMap.get(cfg);
    if (client == null)
    {
      synchronized(ConnectionUtils.class)
      {
        client = configureClient(cfg);
        clientMap.put(cfg, client);
      }
    }
    return client;
  }
  
  public static WebTarget getRootResource(ConnectionConfig cfg)
  {
    Client c = ConnectionUtils.getClient(cfg);
    return c.target(cfg.getConnectionUrl());
  }
  
  public static void clear()
  {
    synchronized(ConnectionUtils.class)
    {
      clientMap.clear();
    }
  }

  private static Client configureClient(ConnectionConfig cfg)
  {
    ClientConfig clientConfig = new ClientConfig();
    clientConfig.property(ClientProperties.CONNECT_TIMEOUT, CONNECT_TIMEOUT);
    // to keep session for authentication purposes
    clientConfig.register(new ClientCookieFilter());
    // Logging is chosen when the client is built; a cached client keeps its setup even if the log
    // level changes later.
    if (logger.isDebugEnabled())
    {
      // log requests and responses through slf4j
      Slf4jLoggerWrapper slf4Wrapper = new Slf4jLoggerWrapper(logger.getName(), logger);
      LoggingFeature logFilter = new LoggingFeature(slf4Wrapper);
      clientConfig.register(logFilter);
    }
    return ClientBuilder.newClient(clientConfig);
  } 

}
