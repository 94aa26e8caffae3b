/*
 * Registers a "registerDataSource" command that adds a new data source and publishes it as a
 * service in the portal. handle unpacks a DataSourceBean into registerDataSource, which checks
 * admin access and builds a ConnectionInfo. It then works in a fixed order: the connection manager
 * mechanics register the connection, createServiceThing adds a service child under the system data
 * service folder plus an alias pointing at it, and fireEvents announces both when the context
 * allows events. IOException, PortalException and ClassNotFoundException are logged and rethrown
 * as BizException, and steps that already succeeded are not undone.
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

@Component(service = ICommand.class
        , property = {"name:String=registerDataSource", "category:String=connectionmanager", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"}
        , immediate = true
)
public class RegisterDataSource extends DataSourceCommandBase {

    private Logger logger = LoggerFactory.getLogger(getClass());
    public static final String COMMAND_NAME = "registerDataSource";

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    protected String getCommandBeanClassName() {
        return DataSourceBean.class.getName();
    }
    
    @Override
	public Class<?> getReturnType() {
		// Void.TYPE marks a command with no result; handle returns null.
		return Void.TYPE;
	}

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
            throws BizException {
        // The bean's original name is not passed on; only the seven fields below reach
        // registerDataSource.
        DataSourceBean bean = (DataSourceBean)commandBean;
        registerDataSource(context,
                bean.getDsn(),
                bean.getDisplayName(),
                bean.getDefault(),
                bean.getServerType(),
                bean.getSqlWorkerClass(),
                bean.getConnProviderClass(),
                bean.getParams());
        return null;
	}
    
	public void registerDataSource(IContext context, String name,
	                               String displayName, boolean def, String serverType,
	                               String sqlWorkerClass, String connProviderClass, String params)
	        throws BizException {
	    try {
	        hasAccess(context);
	
	        // Built once, so the same object feeds the registration, the service thing and the
	        // events.
	        ConnectionInfo connInfo = new ConnectionInfo(
	                name,
	                displayName,
	                def,
	                serverType,
	                sqlWorkerClass,
	                connProviderClass,
	                params
	        );
	
	        IConnectionManagerMechanics mechs = (IConnectionManagerMechanics) getMechanics("connectionmanager");
	        // The folder alias must resolve to an IThingID or the cast throws a
	        // ClassCastException, which this method does not catch; the same ID then selects the
	        // container mechanics.
	        IThingID fldID = (IThingID) PortalSystem.getPortalSystem()
	                .acquireURI("folder.system.service.data");
	        IContainerMechanics cm = (IContainerMechanics) getMechanics(fldID);
	        // registered first: the mechanics refuse a taken name or a bad provider before anything
	        // is changed, so a refused data source leaves no service thing or alias behind
	        registerDataSource(connInfo, mechs);
	        // Runs only after registration succeeds; if it throws, the data source stays
	        // registered.
	        createServiceThing(context, connInfo, fldID, cm);
	        // Runs last, so the service ID it looks up refers to a service thing that
	        // createServiceThing has already made.
	        fireEvents(context, connInfo, mechs, fldID, cm);
	    } catch (IOException | PortalException | ClassNotFoundException cnfe) {
	        logger.warn(COMMAND_NAME, cnfe);
	        throw new BizException(cnfe, COMMAND_NAME);
	    }
	}

    // A protected hook around the mechanics call, so a subclass can change the registration step
    // on its own.
    protected void registerDataSource(ConnectionInfo connInfo,
            IConnectionManagerMechanics mechanics) 
	throws PortalException {
		mechanics.registerDataSource(connInfo);
	}
	
	protected void createServiceThing(
	        IContext context,
	        IConnectionInfo connInfo,
	        IThingID containerID,
	        IContainerMechanics cm)
	throws PortalException {
	    // The new service thing's name and description come from the connection info, its service
	    // type is fixed, and "info" will hold the connection serialized as XML.
	    Map<String, Object> properties = new HashMap<>();
	    properties.put("name", connInfo.getName());
	    properties.put("description", connInfo.getDisplayName());
	    properties.put("serviceType", "Data Service");
	    // The connection info builds its element against a fresh document, which becomes that
	    // document's root before the whole document is turned into a string.
	    final Document d = XMLUtil.newDocument();
	    final Element connectionElement = connInfo.toXMLNode(d);
	    d.appendChild(connectionElement);
	    properties.put("info", XMLUtil.toString(d));
	    IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
	    // The child gets the type ID of the "service" xtype from the folder's meta context, is
	    // created for the calling user and uses the portal system's locale.
	    int xtypeID = containerID.getMetaContext().getXTypeService().getXTypeID("service");
	    IThingID serviceID = cm.createChild(containerID, context.getUserID(), xtypeID, properties,
	                            gp.getPortalSystemLocale());
	
	    // The alias is a fixed prefix plus the data source name: a data source "orders" gets
	    // "mws.datasource.orders". UnregisterDataSource builds the same name to remove it.
	    String aliasName = "mws.datasource." + connInfo.getName();
	    IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
	    IAliasPolicy ap = (IAliasPolicy)bpm.getBizPolicy("alias");
	    ap.createAlias(context, aliasName, serviceID, null, false);
	}
	
	protected void fireEvents(
	        IContext context, IConnectionInfo connInfo,
	        IConnectionManagerMechanics mechanics,
	        IThingID serviceFolderID, IContainerMechanics cm)
	throws PortalException {
	    // With events off in the traits, neither event is fired.
	    if (context.getTraits().hasEvents()) {
	        // The two numbers are fixed codes passed straight to the mechanics;
	        // UnregisterDataSource sends the same first code with 8 in place of 16.
	        mechanics.fireConnectionManagerEvent(
	                context.getUserID(),
	                connInfo.getName(),
	                512,
	                16
	        );
	        // The service ID is looked up again from the connection info instead of being taken
	        // from what createServiceThing created.
	        IThingID serviceID = connInfo.getServiceID(serviceFolderID.getMetaContext());
	        cm.fireAddChildEvent(serviceFolderID, context.getUserID(), 512, serviceID);
	    }
	}
}
