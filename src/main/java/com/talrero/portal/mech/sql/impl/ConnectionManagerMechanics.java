/*
 * Exposes data source administration as an OSGi mechanics component, delegating all storage to the
 * static ConnectionManager. Registering or updating a data source changes the ConnectionManager
 * first and then tests the connection, undoing the change if the test throws. The component also
 * raises connection manager events and listens for them. It joins the listener list in init and
 * leaves it in shutdown. For events raised in another VM, it reloads the ConnectionManager
 * configuration.
 */
package com.talrero.portal.mech.sql.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.sql.IConnectionManagerEvent;
import com.talrero.portal.event.sql.impl.ConnectionManagerEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.sql.IConnectionManagerMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.core.ConnectionInfo;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = { IConnectionManagerMechanics.class, IMechanics.class },
    property = { "name:String=connectionmanager", "category:String=sql" }, immediate = true)
public class ConnectionManagerMechanics extends Mechanics implements IConnectionManagerMechanics,
        IConnectionManagerEvent.IListener {
   // Used only for the trace message on binding and the warning when a configuration reload fails.
   private Logger logger = LoggerFactory.getLogger(getClass());
   
   // The bind method only logs. With the annotation's default mandatory cardinality, the component
   // is activated only after an IEventContainerSupport service has been bound.
   @Reference
   protected void bindEventSystem(IEventContainerSupport eventSystem){
      if(logger.isTraceEnabled()) logger.trace("Bound IEventContainerSupport");
   }
   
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

   @Override
   public void registerDataSource(IConnectionInfo connInfo) throws PortalException {
      // A name that is already registered is rejected before anything changes, so the existing
      // entry stays as it was.
      if (ConnectionManager.getConnInfo(connInfo.getName()) != null) {
         throw new PortalException(Mech.class, "POP.003.0122", new Object[] {connInfo.getName() });
      }
      // The argument must be a ConnectionInfo; any other IConnectionInfo implementation fails here
      // with a ClassCastException.
      ConnectionInfo connectionInfo = (ConnectionInfo)connInfo;
      // Registration happens before the test, so testConnection runs against the entry as
      // registered.
      ConnectionManager.registerNewDatasource(connectionInfo);
      try{
         ConnectionManager.testConnection(connectionInfo);
      } catch (Throwable t){
         // Catching Throwable means even an Error during the test removes the new entry, so no
         // data source that failed its test is left registered.
         ConnectionManager.unregisterDatasource(connectionInfo.getName());
         throw PortalException.reuseOrWrapException(t);
      }
   }

   @Override
   public void unregisterDataSource(String dsn) throws PortalException {
      ConnectionManager.unregisterDatasource(dsn);
   }

   @Override
   public void updateDataSource(String dsn, IConnectionInfo connInfo) throws PortalException {
      // A copy of the current entry is taken before the update so the catch block can put it back.
      ConnectionInfo prevConnInfo = new ConnectionInfo((IConnectionInfo)ConnectionManager.getConnInfo(dsn));
      ConnectionInfo connectionInfo = (ConnectionInfo)connInfo;
      ConnectionManager.updateDatasource(dsn, connectionInfo);
      try{
         ConnectionManager.testConnection(connectionInfo);
      } catch (Throwable t){
         // Rollback happens in two steps: first the new entry is removed by its own name, then the
         // saved copy is registered again.
         ConnectionManager.unregisterDatasource(connectionInfo.getName());
         ConnectionManager.registerNewDatasource(prevConnInfo);
         throw PortalException.reuseOrWrapException(t);
      }
   }

   @Override
   public List<IConnectionInfo> listDataSources() throws PortalException {
      return ConnectionManager.getDatasources();
   }

   @Override
   public IConnectionInfo getConnectionInfo(String dsn) throws PortalException {
      return ConnectionManager.getConnInfo(dsn);
   }

   @Override
   public void fireConnectionManagerEvent(IThingID user, String dsn, int status, int operation) {
      // Events raised here are local to this VM, so this component's own onEvent ignores them.
      // Only listeners in other VMs reload.
      IConnectionManagerEvent ev = new ConnectionManagerEvent(user, dsn, status, operation);
      ev.raise();
   }

   @Override
   public void init(IComponentData componentData, String phase) throws InitializationException {
      super.init(componentData, phase);
      // Added after super.init, so events only reach the component once the base initialisation
      // has succeeded.
      IConnectionManagerEvent.Listeners.add(this);
   }

   @Override
   public void shutdown(){
      // Removed before super.shutdown so no event arrives while the base class is shutting down.
      IConnectionManagerEvent.Listeners.remove(this);
      super.shutdown();
   }

   public void onEvent(IConnectionManagerEvent ev) {
      // Changes made in this VM already went straight into ConnectionManager, so only remote
      // events need a reload.
      if (ev.isLocalEvent()) {
         return; // don't care about events fired in this VM
      }
      // update the internal configuration cache
      try{
         // A failed reload is only logged at warn level and is not rethrown, so the event delivery
         // that called this method is not interrupted.
         ConnectionManager.init();
      } catch(Exception e){
         if(logger.isWarnEnabled()) logger.warn("Error updating database configuration",e);
      }
   }
}
