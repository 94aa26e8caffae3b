/*
 * Registers an OSGi command service named setAces that applies grant, deny and exclusive rights
 * for a list of principals on a thing. Before the bean is filled, initializeBean turns a
 * principalIds list that holds strings into a list of IURI values. handle then reads the bean and
 * calls setAces. setAces looks up the thing's mechanics and runs a permission check, the write and
 * event firing, in that order. Each of these steps is a protected hook, and any PortalException
 * they raise is rewrapped as a BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
		service = { ICommand.class },
		property = {
				"name:String="+SetAces.SET_ACES,
				"category:String=access",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean="+true
		},
		immediate=true
)
@Deprecated
public class SetAces extends Command {
	public static final String SET_ACES = "setAces";

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	protected String getCommandBeanClassName() {
		return SetAcesBean.class.getName();
	}

	// Normalizes principalIds before the base class fills the bean. If the value is a List holding
	// anything other than IURI, a new list is built: IURI items are kept, strings are resolved
	// with acquireURI, and other types are dropped, as are strings that resolve to null. A
	// non-List value, or a list of only IURI items, passes through unchanged.
	protected ICommandBean initializeBean(IContext context, ICommandBean commandBean, Map<String, ?> properties) throws BizException {
		Object principalIds = properties.get("principalIds");

		if (principalIds instanceof List) {
			boolean rebuildList = false;

			List<?> principalIdsList = (List<?>) principalIds;

			// A single pass stops at the first non-IURI element, so an empty list never triggers a
			// rebuild.
			for (Object object : principalIdsList) {
				if (!(object instanceof IURI)) {
					rebuildList = true;
					break;
				}
			}

			if (rebuildList) {
				List<IURI> rebuiltList = new ArrayList<IURI>();
				
				for (Object object : principalIdsList) {
					if (object instanceof IURI) {
						rebuiltList.add((IURI)object);
					}
					else if (object instanceof String) {
						IURI uri;
						try {
							uri = PortalSystem.getPortalSystem().acquireURI((String)object, true);
						} catch (PortalException e) {
							// A failed lookup aborts the whole command rather than skipping just
							// that entry.
							throw new BizException(e, SET_ACES);
						}
						
						if (uri != null) {
							rebuiltList.add(uri);
						}
					}
				}
				
				// Copying leaves the incoming map untouched; only the copy carries the replaced
				// principalIds entry.
				Map<String, Object> newProps = new HashMap<String, Object>(properties);
				newProps.put("principalIds", rebuiltList);
				properties = newProps;
			}
		}

		return super.initializeBean(context, commandBean, properties);
	}
	
	public Class<?> getReturnType() {
		return void.class;
	}

	// Always returns null, which matches the void type reported by getReturnType.
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		SetAcesBean bean = (SetAcesBean) commandBean;
	
		setAces(
			context,
			bean.getThingID(),
			bean.getPrincipalIds(),
			bean.getRecursive(),
			bean.getGrant(),
			bean.getDeny(),
			bean.getExclusive(),
			bean.getDelegate(),
			bean.getMask()
		);

		return null;
	}

	public void setAces(
			IContext context, 
			IThingID thingID, 
			List<? extends IURI> principalIds, 
			boolean recursive, 
			int grant, 
			int deny, 
			int exclusive, 
			int delegate,
			int mask
	) throws BizException {
		try {
			IAccessMechanics accessMechanics = (IAccessMechanics)getMechanics(thingID);

			// The permission check runs before any change. Events fire only after the write
			// completes without throwing, so a failed write produces no event.
			checkAccess(context, thingID, recursive, grant, accessMechanics);
			setAces(context, thingID, principalIds, recursive, grant, deny, exclusive, delegate, mask, accessMechanics);
			fireEvents(context, thingID, principalIds, recursive, accessMechanics);
		} catch (PortalException e) {
			throw new BizException(e, SET_ACES);
		}
	}

	protected void checkAccess(IContext context, IThingID thingID, boolean recursive, int grantRights, IAccessMechanics accessMechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		
		// The context traits decide whether a check happens at all; when hasAccess is false, the
		// change goes ahead with no permission check.
		if (traits.hasAccess()) {
			accessMechanics.checkSetAccess(thingID, context.getUserID(), recursive);
		}
	}

	protected void setAces(IContext context, IThingID thingID, List<? extends IURI> principalIds, boolean recursive, int grant, int deny, int exclusive, int delegate, int mask, IAccessMechanics accessMechanics) throws PortalException {
		// Hook that subclasses can override to change how the entries are written.
		accessMechanics.setAces(thingID, principalIds, recursive, grant, deny, exclusive);
	}
	
	protected void fireEvents(IContext context, IThingID thingID, List<? extends IURI> principalIds, boolean recursive, IAccessMechanics accessMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		// Events are fired only when the context traits enable them.
		if (traits.hasEvents()) {
			accessMechanics.fireSetAccessEvent(thingID, context.getUserID(), 512, principalIds, recursive);
		}
	}
}
