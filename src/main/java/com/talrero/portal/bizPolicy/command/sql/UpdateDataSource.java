/*
 * Edits an existing SQL data source as an OSGi command. The command bean's values become a
 * ConnectionInfo, and the connection-manager mechanics replace the entry stored under the original
 * name. The matching service thing in the system data folder is then rewritten, its alias moves if
 * the data source was renamed, and a connection-manager event is fired. Any IOException,
 * PortalException or ClassNotFoundException is logged and rethrown as a BizException.
 */
package com.talrero.portal.bizPolicy.command.sql;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.alias.IAliasPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.sql.IConnectionManagerMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.core.ConnectionInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Updates a data source.
 */
@Component(immediate = true
   ,property = {"name:String=" + UpdateDataSource.COMMAND_NAME
	      ,"category:String=connectionmanager"
         ,"securityRealm:String=securityrealm.command.restricted"
		   ,"axsrft:Boolean=true"}
   ,service = {ICommand.class})
public class UpdateDataSource extends DataSourceCommandBase
{
  /* Because we subclass a command we must define our own logger */
  private Logger logger = LoggerFactory.getLogger(getClass());
  
  // Registered as the component's "name" property, which is how this command is published under
  // this name.
  public static final String COMMAND_NAME = "updateDataSource";
  
  @Activate
  @Override
  protected void activate(Map<String,Object> config) throws InitializationException
  {
    super.activate(config);
  }
  
  @Deactivate
  @Override
  protected void deactivate()
  {
    super.deactivate();
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
   */
  protected String getCommandBeanClassName()
  {
    // Must stay in step with handle, which casts the incoming bean to DataSourceBean and would
    // throw ClassCastException for any other bean class.
    return DataSourceBean.class.getName();
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
   */
  public Class<?> getReturnType()
  {
    // Void.TYPE matches handle, which always returns null.
    return Void.TYPE;
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.ICommand#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean)
   */
  public Object handle(IContext context, ICommandBean commandBean) 
    throws BizException
  {
    DataSourceBean bean = (DataSourceBean) commandBean;
    // The bean's dsn is passed as the new name, while origName selects the entry being changed.
    updateDataSource(context
              , bean.getOrigName()
              , bean.getDsn()
                      , bean.getDisplayName()
                      , bean.getDefault()
                      , bean.getServerType()
                      , bean.getSqlWorkerClass()
                      , bean.getConnProviderClass()
                      , bean.getParams());
    return null;
  }
  
  /**
   * Updates a dataSource.
   * 
   * @param context		The context.
   * @param origName	The original name of the dataSource to be updated.
   * @param name		The new name of the dataSource.
   * @param displayName	The display name of the dataSource.
   * @param def		The default attribute of the dataSource.
   * @param serverType		The server type of the dataSource.
   * @param sqlWorkerClass	The sqlWorkerClass of the dataSource.
   * @param connProviderClass  The connProviderClass of the dataSource.
   * @param params     The parameters of the dataSource.
   * @throws BizException
   */
  public void updateDataSource(
      IContext context
      , String origName
      , String name
      , String displayName
      , boolean def
      , String serverType
      , String sqlWorkerClass
      , String connProviderClass
      , String params
    ) throws BizException
  {
    try 
    {
      // Called before any object is built or any mechanics are fetched.
      hasAccess(context);

      // This object is passed to the mechanics and also to updateServiceThing, which temporarily
      // changes its name.
      ConnectionInfo connInfo = new ConnectionInfo(name, displayName, def, serverType, sqlWorkerClass, connProviderClass, params);
      IConnectionManagerMechanics mechs = (IConnectionManagerMechanics) getMechanics("connectionmanager");
      
      // The service things for data sources live in this system folder, and its container
      // mechanics perform the property update.
      IThingID fldID = (IThingID)PortalSystem.getPortalSystem().acquireURI("folder.system.service.data");
      IContainerMechanics cm = (IContainerMechanics) getMechanics(fldID);

      // The steps run in this order with no rollback. If the service-thing update throws, the
      // mechanics change has already been applied and no event is fired.
      updateDataSource(origName, connInfo,  mechs);
      updateServiceThing(context, origName, connInfo, fldID, cm);
      fireEvents(context, origName,  mechs);
    }
    catch (IOException | PortalException | ClassNotFoundException cnfe)
    {
      logger.warn("updateDataSource", cnfe);
      throw new BizException(cnfe, "updateDataSource");
    }
  }

  protected void updateServiceThing(IContext context, String origName, IConnectionInfo connInfo, IThingID containerID, IContainerMechanics cm) throws PortalException {
    Map<String, Object> properties = new HashMap<String, Object>();
    // The "info" property holds the whole connection serialized as XML, built from the new values.
    Document d = XMLUtil.newDocument();
    Element connectionElement = connInfo.toXMLNode(d);
    d.appendChild(connectionElement);
    properties.put("info", XMLUtil.toString(d));
    properties.put("name",connInfo.getName());
    IThingID serviceID = null;
    String newName = connInfo.getName();
    // The service ID is looked up by name, so the original name is set briefly to find the
    // existing thing. The finally block puts the new name back even if the lookup throws.
    try {
      connInfo.setName(origName);
      serviceID = connInfo.getServiceID(containerID.getMetaContext());
    } finally {
      connInfo.setName(newName);
    }
    // If no service thing exists under the original name, its properties and alias are left
    // unchanged and the method returns quietly.
    if (serviceID != null) {
      IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
      cm.updateProperties(serviceID, context.getUserID(), properties, gp.getPortalSystemLocale());
      // the alias is built from the name (see RegisterDataSource), so a renamed data source moves it
      IAliasPolicy ap = (IAliasPolicy) PortalSystem.getComponentProvider(IBizPolicyManager.class).getBizPolicy("alias");
      // The alias moves only on a real rename where the old alias exists. For example, renaming
      // "sales" to "crm" removes "mws.datasource.sales" and creates "mws.datasource.crm" pointing
      // at the same serviceID.
      if (!newName.equals(origName) && ap.lookupAlias(context, "mws.datasource." + origName) != null) {
        ap.removeAlias(context, "mws.datasource." + origName);
        ap.createAlias(context, "mws.datasource." + newName, serviceID, null, false);
      }
    }
  }
  
  protected void updateDataSource(String origName, ConnectionInfo connInfo, IConnectionManagerMechanics mechanics) throws PortalException {
    // Kept as a separate protected step so a subclass can change how the mechanics are updated
    // without repeating the rest of the flow.
    mechanics.updateDataSource(origName, connInfo);
  }
  
  protected void fireEvents(IContext context, String origName, IConnectionManagerMechanics mechanics) throws PortalException {
    // The event is sent only when the context's traits enable events, and it is keyed by the
    // original name, not the new one.
    if(context.getTraits().hasEvents()) {
      mechanics.fireConnectionManagerEvent(context.getUserID(), origName, 512, 4);
    }
  }
  
}
