/*
 * Destroys a single thing, registered as the OSGi command named destroy. handle passes the bean's
 * URI to the public destroy, which requires an IThingID. It then looks up the thing's parent
 * through the default meta context and resolves the thing's IBasicMechanics. After that it checks
 * destroy rights, destroys the thing and fires a purge event naming the parent. Any
 * PortalException along the way is rethrown as a BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
		service = ICommand.class,
		property = {"name:String=destroy", "category:String=basic", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"},
		immediate = true
		)
public class DestroyCommand extends Command {
	public static final String DESTROY_COMMAND = "destroy";
	
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException 
	{ 
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() { 
		super.deactivate();
	}
	
	@Override
	protected String getCommandBeanClassName() {
		return DestroyCommandBean.class.getName();
	}
	
	@Override
	public Class<?> getReturnType() {
		return void.class;
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		DestroyCommandBean bean = (DestroyCommandBean)commandBean;
		destroy(context, bean.getResourceURI());
		return null;
	}

	public void destroy(IContext context, IURI uri) throws BizException
	{
		// Null fails instanceof as well, so a missing URI produces this BizException rather than a
		// NullPointerException.
		if (!(uri instanceof IThingID)) {
			throw new BizException(BizPolicy.class,
					"POP.002.0046", new Object[] {uri}, DESTROY_COMMAND);
		}
		
		IThingID thingID = (IThingID)uri;
		try {
			// The parent is read before the destroy runs, and even before the access check. A
			// failed lookup therefore surfaces as a BizException whether or not the user has
			// destroy rights. The ID is used only for the purge event.
			IThingID parentID = getParentID(thingID);
			IBasicMechanics basicMechanics = (IBasicMechanics)getMechanics(thingID);
			checkAccess(context, thingID, basicMechanics);
			destroy(context, thingID, basicMechanics);
			fireEvents(context, thingID, parentID, basicMechanics);
		} catch (PortalException pe) {
			throw new BizException(pe, DESTROY_COMMAND);
		}
	}
	
	protected void checkAccess(IContext context, 
			IThingID thingID, IBasicMechanics mech) throws PortalException, PortalAccessException {
		
		// checkDestroy returns nothing, so a refusal must come as a thrown exception, and that
		// skips both the destroy and the event.
		if (context.getTraits().hasAccess()) {
			mech.checkDestroy(thingID, context.getUserID()); 
		}
	}
	
	protected IThingID getParentID(IThingID thingID) throws PortalException {
		// This goes through the system-wide IMetaManager's default context rather than the thing
		// ID's own context, loads the thing, and takes its parent ID.
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		IThingService ts = metaContext.getThingService();
		return ts.getThingFromID(thingID, true).getParentID();
	}

	protected void destroy(IContext context, IThingID thingID, 
			IBasicMechanics basicMechanics) throws PortalException {
		
		basicMechanics.destroy(thingID);
	}
	
	protected void fireEvents(IContext context, IThingID thingID,
			IThingID parentID, IBasicMechanics basicMechanics) throws PortalException {
		
		ITraits traits = context.getTraits();
		// No purge event fires for a thing whose parent ID is null, even when events are enabled;
		// on the path from destroy, thingID is already non-null.
		if (traits.hasEvents() && ((parentID != null) && (thingID != null))) {
			basicMechanics.firePurgeEvent(thingID, parentID, context.getUserID());
		}
	}
	
}
