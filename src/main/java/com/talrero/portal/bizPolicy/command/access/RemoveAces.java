/*
 * Removes access control entries for a list of principals from a thing, optionally down its
 * subtree, as a command registered under removeAces that returns nothing. initializeBean first
 * turns principal IDs given as strings into URIs before the normal bean setup. handle then passes
 * the resource URI, principal list and recursive flag to removeAces. That method requires a thing
 * ID, then checks access, removes the entries and fires an event in that order, wrapping any
 * PortalException in a BizException.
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
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.resources.BizPolicy;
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
  service = ICommand.class, 
  property = {
    "name:String="+RemoveAces.REMOVE_ACES,
    "category:String=access",
    "securityRealm:String=securityrealm.command.restricted",
    "axsrft:Boolean=true"
  },
  immediate = true  
)
public class RemoveAces extends Command {

	public static final String REMOVE_ACES = "removeAces";
	

  @Activate 
  @Override
  protected void activate(Map<String, Object> config) throws InitializationException {
    super.activate(config);
  }

  @Deactivate 
  @Override
  protected void deactivate() {
    super.deactivate();
  }
  
	@Override
  protected String getCommandBeanClassName() {
		return RemoveAcesBean.class.getName();
	}

	@Override
  protected ICommandBean initializeBean(IContext context, ICommandBean commandBean, Map<String, ?> properties) throws BizException {
		// Convert principal ids given as strings into URIs
		Object principalIds = properties.get("principalIds");
		// Only a List value is converted; any other value, including a missing one, goes to the
		// superclass unchanged.
		if (principalIds instanceof List<?>) {
			boolean rebuildList = false;
			List<?> principalIdsList = (List<?>) principalIds;
			for (Object object : principalIdsList) {
				if (!(object instanceof IURI)) {
					rebuildList = true;
					break;
				}
			}
			// A list made only of URIs, or an empty list, is passed on as it is; a single non-URI
			// element is enough to rebuild the whole list.
			if (rebuildList) {
				List<IURI> rebuiltList = new ArrayList<IURI>();
				// Entries that are neither URIs nor strings are dropped, and so are strings that
				// acquireURI maps to null; ["a", u, 5] becomes [uri of "a", u] when "a" resolves,
				// else [u].
				for (Object object : principalIdsList) {
					if (object instanceof IURI) {
					  rebuiltList.add((IURI) object);	
					} else if (object instanceof String) {
						IURI uri;
						try {
							uri = PortalSystem.getPortalSystem().acquireURI((String) object, true);
						} catch (PortalException e) {
							throw new BizException(e, REMOVE_ACES);
						}
						if (uri != null) {
							rebuiltList.add(uri);
						}
					}
				}
				// The caller's map is copied rather than changed, and only the principalIds entry
				// is replaced in the copy.
				Map<String, Object> newProps = new HashMap<String, Object>(properties);
				newProps.put("principalIds", rebuiltList);
				properties = newProps;
			}
		}
		
		return super.initializeBean(context, commandBean, properties);
	}

	@Override
  public Class<?> getReturnType() {
		return void.class;
	}

	@Override
  public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		RemoveAcesBean bean = (RemoveAcesBean) commandBean;
		this.removeAces(context, bean.getResourceURI(), bean.getPrincipalIds(), bean.isRecursive());
		return null;
	}

	public void removeAces(IContext context, IURI thingURI, List<? extends IURI> principalIds, boolean recursive) throws BizException {
		// A null URI also fails this test, so it is rejected with the same error.
		if (!(thingURI instanceof IThingID)) {
			throw new BizException(BizPolicy.class, "POP.002.0008", new Object[] { thingURI });
		}
		IThingID thingID = (IThingID) thingURI;
		
		try {
			// The same mechanics object is cast to both interfaces, so it must implement
			// IBasicMechanics and IAccessMechanics.
			IBasicMechanics basicMechanics = (IBasicMechanics) this.getMechanics(thingID);
			IAccessMechanics accessMechanics = (IAccessMechanics) basicMechanics;
			// The access check runs before anything is removed, so a failed check leaves the
			// entries as they were; the event fires only after the removal returns.
			this.checkAccess(context, thingID, recursive, basicMechanics);
			this.removeAces(context, thingID, principalIds, recursive, accessMechanics);
			this.fireEvents(context, thingID, principalIds, recursive, basicMechanics);
		} catch (PortalException e) {
			throw new BizException(e, REMOVE_ACES);
		}
	}

	protected void checkAccess(IContext context, IThingID thingID, boolean recursive, IBasicMechanics basicMechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			// Skipped when access checking is off in the traits; the check gets the same recursive
			// flag as the removal.
			basicMechanics.checkRemoveAccess(thingID, context.getUserID(), recursive);
		}
	}

	protected void removeAces(IContext context, IThingID thingID, List<? extends IURI> principalIds, boolean recursive, IAccessMechanics accessMechanics) throws PortalException {
		accessMechanics.removeAces(thingID, principalIds, recursive);
	}

	protected void fireEvents(IContext context, IThingID thingID, List<? extends IURI> principalIds, boolean recursive, IBasicMechanics basicMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		if (traits.hasEvents()) {
			// Runs only when events are on in the traits, and reports the same principal list and
			// recursive flag that were passed to the removal.
			basicMechanics.fireRemoveAcccesEvent(thingID, context.getUserID(), 512, principalIds, recursive);
		}
	}
  
}
