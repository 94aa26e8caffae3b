/*
 * Registers an "unregisterDataSource" command that removes a data source together with its
 * published service thing and alias. handle skips the work when the bean's name is empty.
 * Otherwise unregisterDataSource checks admin access and reads the stored connection info and its
 * service ID. It then deletes the alias and the service thing, unregisters the connection, and
 * fires delete events when the context allows events. Only PortalException is logged and wrapped
 * in a BizException.
 */
package com.talrero.portal.bizPolicy.command.sql;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.alias.IAliasPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.sql.IConnectionManagerMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ICommand.class
        , property = {"name:String=unregisterDataSource", "category:String=connectionmanager", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"}
        , immediate = true
)
public class UnregisterDataSource extends DataSourceCommandBase {

    private Logger logger = LoggerFactory.getLogger(getClass());
    public static final String COMMAND_NAME = "unregisterDataSource";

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
        return DataSourceNameBean.class.getName();
    }
    
    @Override
	public Class<?> getReturnType() {
		return Void.TYPE;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
	    DataSourceNameBean bean = (DataSourceNameBean)commandBean;
	    // When StringTools.isEmpty reports the name empty, the command returns null with no access
	    // check and no change.
	    if (!StringTools.isEmpty(bean.getDsn())) {
	        unregisterDataSource(context,bean.getDsn());
	    }
	    return null;
	}

    public void unregisterDataSource(IContext context, String name)
            throws BizException {
        try {
            hasAccess(context);

            IConnectionManagerMechanics mechs = (IConnectionManagerMechanics) getMechanics("connectionmanager");
            IThingID fldID = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.system.service.data");
            IContainerMechanics cm = (IContainerMechanics) getMechanics(fldID);
            // Read before anything is removed, because both the service ID and the alias name are
            // derived from it.
            IConnectionInfo connInfo = mechs.getConnectionInfo(name);
            // Captured before the deletion, so fireEvents still has the ID afterwards.
            IThingID serviceID = connInfo.getServiceID(fldID.getMetaContext());
            // The alias and service thing go first, then the connection itself; if unregistering
            // then fails, the alias and service thing are already gone.
            deleteServiceThing(context, connInfo, fldID, cm);
            mechs.unregisterDataSource(name);
            fireEvents(context, name, mechs, serviceID, fldID, cm);
        } catch (PortalException pe) {
            logger.warn(COMMAND_NAME, pe);
            throw new BizException(pe, COMMAND_NAME);
        }
	}

	protected void deleteServiceThing(
	        IContext context,
	        IConnectionInfo connInfo,
	        IThingID containerID,
	        IContainerMechanics cm)
	throws PortalException {
	    // Uses the same prefix as RegisterDataSource, so the name "orders" maps to
	    // "mws.datasource.orders".
	    String aliasName = "mws.datasource." + connInfo.getName();
	    IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
	    IAliasPolicy ap = (IAliasPolicy) bpm.getBizPolicy("alias");
	    // The alias is removed only when a lookup finds it, so a missing alias is skipped.
	    if (ap.lookupAlias(context, aliasName) != null) {
	        ap.removeAlias(context, aliasName);
	    }
	
	    IThingID serviceID = connInfo.getServiceID(containerID.getMetaContext());
	    // A null service ID skips the delete, leaving only the alias step done.
	    if (serviceID != null) {
	        cm.delete(serviceID);
	    }
	}

	protected void fireEvents(IContext context, String name,
	                          IConnectionManagerMechanics mechanics, IThingID serviceID,
	                          IThingID serviceFolderID, IContainerMechanics cm)
	        throws PortalException {
	    // With events off in the traits, nothing fires.
	    if (context.getTraits().hasEvents()) {
	        mechanics.fireConnectionManagerEvent(context.getUserID(), name,
	                                             512,
	                                             8);
	        // Uses the service ID captured before the deletion, with the same first code as the
	        // connection manager event.
	        cm.fireDeleteEvent(serviceID, serviceFolderID, context.getUserID(),
	                           512);
	    }
	}
}
