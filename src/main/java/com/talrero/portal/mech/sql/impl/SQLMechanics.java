/*
 * Provides SQL mechanics: access checks on named data sources and query execution against them. An
 * access check resolves the data source's connection info, then a meta context for the data
 * source, falling back to the meta manager's default context. From these it gets a service ID, and
 * the access mechanics supply the user's right set for that service. checkAccessDataSource turns a
 * negative answer into a PortalAccessException, and executeQuery opens a fresh worker for each
 * call.
 */
package com.talrero.portal.mech.sql.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.sql.ISQLMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.sql.impl.SqlUtil;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.sql.ResultSet;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = { ISQLMechanics.class, IMechanics.class},
property = {"name:String=sql", "category:String=sql" }, immediate=true)
public class SQLMechanics extends Mechanics implements ISQLMechanics {
   private Logger logger = LoggerFactory.getLogger(getClass());

   // OSGi container controls lifecycles through the activate() method and this method will gets called
   // only when all required dependencies are resolved.
   @Activate
   @Override
   protected void activate(Map<String,Object> config) throws InitializationException {
      super.activate(config);
   }

   // OSGi container controls lifecycles through the activate() method and this method will gets called
   // whenever any required dependencies are going to be unbound by the OSGi container.
   @Deactivate
   @Override
   protected void deactivate(){
      super.deactivate();
   }

   public boolean canAccessDataSource(String dsn, IThingID userID) throws PortalException {
      // The access mechanics are looked up by the name "access" from the manager on every call.
      IAccessMechanics access = (IAccessMechanics)getManager().getMechanics("access");
      IConnectionInfo connInfo = ConnectionManager.getConnInfo(dsn);
      // An unknown data source name gives false rather than an exception.
      if (connInfo == null) {
         return false;
      }
      IMetaContext mc = getMetaContext(dsn);
      // When no context exists for the data source, the default context is used, so a service ID
      // can still be resolved.
      if (mc == null) {
         IMetaManager metaManager = PortalSystem.getComponentProvider (IMetaManager.class);
         mc = metaManager.getDefaultContext();
      }
      IThingID serviceID = connInfo.getServiceID(mc);
      // A data source without a service ID in the chosen context is treated as not accessible.
      if (serviceID == null) {
         return false;
      }
      IRightSet rights = access.getAccessEx(connInfo.getServiceID(mc), userID);
      // Access is granted only when right index 0 is present in the returned set.
      return rights.hasRight(0);
   }

   @Override
   public void checkAccessDataSource(String dsn, IThingID userID) throws PortalException, PortalAccessException {
      // The exception carries the user ID and not the data source name.
      if (!canAccessDataSource(dsn, userID)) {
         throw new PortalAccessException(Mech.class,"POP.003.0124",userID);
      }
   }

   @Override
   public ResultSet executeQuery(
      String dsn,
      String sql,
      Object[] parameters,
      Object[] macros) throws PortalException {
         try {
            // The worker is closed by try-with-resources as soon as the return value is built, so
            // the caller gets whatever SqlUtil.getCachedResultSet produced from the worker's
            // result.
            try (ISqlWorker worker = DataManager.createWorker(dsn)) {
               return SqlUtil.getCachedResultSet(worker.executeQuery(sql, parameters, macros));
            }
         }
         catch (Exception ex) {
            ResultSet resultSet = null;
            logger.error("SQLMechanics.executeQuery()",ex);
            throw new PortalException(ex);
         }
      }

   protected IMetaContext getMetaContext(String dsn) throws PortalException {
      // The result may be null; canAccessDataSource handles that by using the default context.
      IMetaManager metaManager = PortalSystem.getComponentProvider (IMetaManager.class);
      return metaManager.getMetaContext(dsn);
   }
}
