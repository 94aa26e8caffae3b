/*
 * Registers an OSGi command named setAcesEx that applies grant, deny and exclusive rights for
 * principals on a thing. Each rights argument is a collection that may mix integers, right sets
 * and right names. initializeBean normalizes principalIds to IURI values before the base class
 * fills the bean, and handle forwards the bean's fields to setAcesEx. That method checks
 * permission, converts the three collections into right sets with getRightSet, writes them through
 * the access mechanics and then fires events. Any PortalException along the way becomes a
 * BizException tagged with the command name.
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
import com.talrero.portal.mech.access.ISecurityRealmMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
		service = { ICommand.class },
		property = {
				"name:String="+SetAcesEx.SET_ACES_EX,
				"category:String=access",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean="+true
		},
		immediate=true
)
public class SetAcesEx extends Command {
	public static final String SET_ACES_EX = "setAcesEx";
	
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	protected String getCommandBeanClassName() {
		return SetAcesExBean.class.getName();
	}

	// Same normalization as in SetAces: a principalIds list containing non-IURI items is rebuilt
	// with strings resolved through acquireURI, other items dropped, and a copied property map. A
	// failed lookup aborts with a BizException.
	protected ICommandBean initializeBean(IContext context, ICommandBean commandBean, Map<String, ?> properties) throws BizException {
		Object principalIds = properties.get("principalIds");
		
		if (principalIds instanceof List) {
			boolean rebuildList = false;
			
			List<?> principalIdsList = (List<?>) principalIds;
			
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
							throw new BizException(e, SET_ACES_EX);
						}
						
						if (uri != null) {
							rebuiltList.add(uri);
						}
					}
				}
				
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

	// Always returns null, consistent with the void return type.
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		SetAcesExBean bean = (SetAcesExBean) commandBean;
	
		setAcesEx(
			context,
			bean.getThingID(),
			bean.getPrincipalIds(),
			bean.getRecursive(),
			bean.getGrant(),
			bean.getDeny(),
			bean.getExclusive()
		);

		return null;
	}

	public void setAcesEx(
			IContext context, 
			IThingID thingID, 
			List<? extends IURI> principalIds, 
			boolean recursive, 
			Collection<?> grant, 
			Collection<?> deny, 
			Collection<?> exclusive
	) throws BizException {
		try {
			IAccessMechanics accessMechanics = (IAccessMechanics)getMechanics(thingID);

			// The permission check runs before right names are resolved, so an unauthorized caller
			// fails before any name lookups are made.
			checkAccess(context, thingID, recursive, accessMechanics);
			
			// Each collection is converted on its own, so ALL in one of them affects only that
			// set.
			IRightSet grantRightSet = getRightSet(thingID, grant, accessMechanics);
			IRightSet denyRightSet = getRightSet(thingID, deny, accessMechanics);
			IRightSet exclusiveRightSet = getRightSet(thingID, exclusive, accessMechanics);

			// The write happens before events; if it throws, no event is fired.
			accessMechanics.setAcesEx(thingID, principalIds, recursive, grantRightSet, denyRightSet, exclusiveRightSet);
			fireEvents(context, thingID, principalIds, recursive, accessMechanics);
		} catch (PortalException e) {
			throw new BizException(e, SET_ACES_EX);
		}
	}

	// Builds one right set from a mixed collection. An Integer sets that right, an IRightSet is
	// merged in, and a String is looked up by name; other element types are ignored. A null
	// collection throws NullPointerException at iterator(), which the PortalException handler in
	// setAcesEx does not catch.
	protected IRightSet getRightSet(IThingID thingID, Collection<?> rights, IAccessMechanics am) throws PortalException {
		IRightSet rightSet = new RightSet();
		Iterator<?> it = rights.iterator();

		// Names resolve against the thing's xtype name. For a thing whose xtype is
		// wm_securityrealm, the realm's own xtype ID replaces it when one is set, so names resolve
		// against that type.
		String xtypeName = thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());
		if (xtypeName.equals("wm_securityrealm")) {
			ISecurityRealmMechanics srm = (ISecurityRealmMechanics)getMechanics(thingID);
			IThingID xtypeID = srm.getXTypeID(thingID);
			if (xtypeID != null) {
				xtypeName = xtypeID.getThing().getName();
			}
		}
		
		while (it.hasNext()) {
			Object rightValue = it.next();
			if (rightValue instanceof Integer) {
				rightSet.setRight((Integer)rightValue);
			}
			else if (rightValue instanceof IRightSet) {
				rightSet.addAll((IRightSet)rightValue);
			}
			else if (rightValue instanceof String) {
				// ALL, matched in any case, ends the loop at once and returns
				// IAccessRight.ALL_RIGHTS, discarding whatever was gathered so far; for example,
				// ["x", "All"] yields ALL_RIGHTS.
				if (((String)rightValue).equalsIgnoreCase("ALL")) {
					return IAccessRight.ALL_RIGHTS;
				}
				int intRightValue = am.getRightValueForName(xtypeName, (String)rightValue);
				// A negative result is treated as not found. The lookup then retries against the
				// wm_securityrealm type, and a name unknown to both is skipped without error.
				if (intRightValue >= 0) {
					rightSet.setRight(intRightValue);
				} else {
					intRightValue = am.getRightValueForName("wm_securityrealm", (String)rightValue);
					if (intRightValue >= 0) {
						rightSet.setRight(intRightValue);
					}
				}
			}
		}
		
		return rightSet;
	}

	protected void checkAccess(IContext context, IThingID thingID, boolean recursive, IAccessMechanics accessMechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		
		// When the context traits have hasAccess false, no permission check is made.
		if (traits.hasAccess()) {
			accessMechanics.checkSetAccess(thingID, context.getUserID(), recursive);
		}
	}

	protected void fireEvents(IContext context, IThingID thingID, List<? extends IURI> principalIds, boolean recursive, IAccessMechanics accessMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		// Events are fired only when the context traits enable them.
		if (traits.hasEvents()) {
			accessMechanics.fireSetAccessEvent(thingID, context.getUserID(), 512, principalIds, recursive);
		}
	}
}
