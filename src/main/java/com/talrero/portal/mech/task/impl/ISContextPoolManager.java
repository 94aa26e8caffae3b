package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.pool.IPooledObjectManager;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.zallador.caf.shared.task.SharedTaskConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Creates and destroys the integration server connections of one ISContextPool. Each connection
 * is made with the settings current at creation time, and expires once those settings change.
 */
public class ISContextPoolManager implements IPooledObjectManager<ISContextWrapper>
{
   private static Logger logger = LoggingUtils.getLogger("task", ISContextPoolManager.class);

   private final SharedTaskConstants.TaskEngineConfigIS m_config;

   public ISContextPoolManager(SharedTaskConstants.TaskEngineConfigIS config)
   {
      m_config = config;
   }

   /**
    * No pool properties are used; each connection reads its settings from m_config when it is
    * created.
    */
   public void initialize(Map<String, Object> properties)
   {
   }

   public void uninitialize()
   {
   }

   public List<ISContextWrapper> create(int count)
   {
      // A negative count makes the ArrayList constructor throw IllegalArgumentException.
      List<ISContextWrapper> result = new ArrayList<ISContextWrapper>(count);
      for (int i = 0; i < count; i++)
         result.add(create());
      return result;
   }

   /**
    * A connection that cannot be opened is logged and handed out without a context, so the caller
    * sees a wrapper whose getContext() is null; it is replaced at the next check.
    */
   public ISContextWrapper create()
   {
      IntegrationServerConfigInfo configInfo;
      try
      {
         configInfo = TaskHelper.getISConfigInfo(m_config);
      }
      catch (PortalException e)
      {
         logger.warn("Unable to read the integration server configuration: " + e.getMessage(), e);
         // With no config info and no context, isExpired reports this wrapper as expired straight
         // away.
         return new ISContextWrapper(null, null);
      }
      Context context = new Context();
      context.setSecure(configInfo.m_useSSL);
      context.setAuthentication(configInfo.m_userName, configInfo.m_password);
      try
      {
         context.connect(configInfo.m_endPoint);
      }
      catch (ServiceException e)
      {
         logger.warn("Unable to connect to integration server " + configInfo + ": " + e.getMessage());
         // A failed connect still returns a wrapper, holding the config info but no context, so
         // the pool can replace it.
         context = null;
      }
      return new ISContextWrapper(configInfo, context);
   }

   public void destroy(ISContextWrapper wrapper)
   {
      // Wrappers whose connection was never made have nothing to disconnect.
      if (wrapper != null && wrapper.getContext() != null)
         wrapper.getContext().disconnect();
   }

   /**
    * Expired when the connection was never made or the configured settings have changed since.
    */
   public boolean isExpired(ISContextWrapper wrapper)
   {
      // A null wrapper is never reported as expired.
      if (wrapper == null)
         return false;
      if (wrapper.getContext() == null)
         return true;
      try
      {
         // Relies on IntegrationServerConfigInfo.equals; any change to the endpoint, user,
         // password or SSL setting retires the connection.
         return !wrapper.getIsConfigInfo().equals(TaskHelper.getISConfigInfo(m_config));
      }
      catch (PortalException e)
      {
         // If the settings cannot be read, the existing connection is kept rather than dropped.
         logger.warn(e.getMessage(), e);
         return false;
      }
   }
}
