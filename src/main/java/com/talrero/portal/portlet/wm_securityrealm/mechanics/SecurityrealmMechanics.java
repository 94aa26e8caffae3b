/*
 * Manages security realm portlet items. On each local login it walks all realms and calls the
 * policy provider of each realm that is in state 1 and has its own provider config. On create it
 * first makes a provider config thing in the policy provider storage container. On delete it
 * removes the realm's objects and that config before the base delete runs. The three lookup
 * methods at the end read the realm's Securityrealm portlet bean and serve all these paths.
 * getPolicyProviderConfigID returns the realm itself when no separate config is set, and that is
 * how the other methods tell the two cases apart.
 */
package com.talrero.portal.portlet.wm_securityrealm.mechanics;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.event.system.ILoginEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.ISecurityRealmMechanics;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.impl.PortletMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.portlet.wm_securityrealm.Securityrealm;
import com.talrero.portal.portlet.wm_securityrealm.provider.SecurityRealmPolicyProvider;
import com.talrero.portal.portlet.wm_securityrealm.resources.SecurityrealmResources;
import com.talrero.portal.service.access.IPolicyProvider;
import com.talrero.portal.service.access.IPolicyProviderFactory;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Registered as both portlet mechanics and general mechanics under the name and category
 * wm_securityrealm; immediate, so it activates without waiting for a consumer.
 */
@Component(service={IPortletMechanics.class,IMechanics.class},
property={"name:String=wm_securityrealm",
    	  "category:String=wm_securityrealm"},
immediate=true)
public class SecurityrealmMechanics extends PortletMechanics implements ISecurityRealmMechanics, ILoginEvent.ISynchronousListener{
	
	// Name used to look up the extended type whose things are the realms listed on login.
	static final String SECURITY_REALM_XTYPE = "wm_securityrealm";
	private Logger logger = LoggingUtils.getLogger(this.getClass(), new String[] {"directory", "securityrealm"});
	
	// The reference only makes activation wait for the event system; the bound instance is not
	// kept and is only logged.
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
	}
	
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);
		// Login listening is skipped during an upgrade, so onSynchronousEvent is never called
		// then; shutdown must make the same check so it removes only what init added.
		if (!BuildVersion.isUpgrade()) ILoginEvent.SynchronousListeners.add(this);
	}

	@Override
	public void shutdown() {
		if (!BuildVersion.isUpgrade()) ILoginEvent.SynchronousListeners.remove(this);
		super.shutdown();
	}

	/**
	 * Responds the login event.
	 * @param ev
	 */
	
	@Override
	public void onSynchronousEvent(ILoginEvent ev) {
		// Events raised elsewhere are ignored, so each login is handled once, on the node where it
		// happened.
		if(!ev.isLocalEvent()) return;

		// only actions 0 and 1 are handled
		if(ev.getAction() != 0 && ev.getAction() != 1){
			return;
		}

		// Both start as null so the finally block can tell whether the traits were actually
		// swapped before restoring them.
		ITraits cachedTraits=null;
		IContext context = null;
		try{
			//elevate to system
			context = ContextFactory.acquireContext(true);
			// The caller's traits are saved before being replaced with access-free traits, so
			// realm lookups and provider calls are not limited by the logging-in user's rights.
			cachedTraits=context.getTraits();
			context.setTraits(Traits.ACCESS_FREE_TRAITS);
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
			IMetaContext mc = mm.getDefaultContext();
			IXTypeService xtypeService = mc.getXTypeService();
			IThingIDList securityRealms = xtypeService.listXTypeThingIDs(xtypeService.getXTypeID(SECURITY_REALM_XTYPE), 0, -1);
			IThingID userID = ev.getUserID();

			for(int i=0; i < securityRealms.size(); i++){
				IThingID securityRealmID = securityRealms.getThingID(i);

				// Only realms whose thing state is 1 reach their provider; realms in any other
				// state are skipped.
				if (securityRealmID.getThing().getState() != 1) continue;

				// The lookup falls back to the realm ID itself when the bean names no config, so
				// equality means no separate provider storage exists and onLogin is not called for
				// that realm.
				IThingID policyProviderConfigID = getPolicyProviderConfigID(securityRealmID);
				if(!securityRealmID.equals(policyProviderConfigID)){ // if provider config is storage
					IPolicyProvider policyProvider = getPolicyProvider(securityRealmID);
					policyProvider.onLogin(userID, securityRealmID, policyProviderConfigID);
				}
			}
		} catch(PortalException e){
			// One failing realm ends the loop, so any realms after it get no onLogin for this
			// login; the error is logged and not passed to the login.
			logger.error(e.getMessage(),e);
		} finally{
			// Restores the saved traits even after an exception, so the elevated access does not
			// outlast this handler.
			if(cachedTraits != null && context!=null){
				context.setTraits(cachedTraits);
			}
		}
	}

	@Override
	public void delete(IThingID itemId) throws PortalException {
		IThingIDList idList = listSecurityRealmObjects(itemId);
		IThingID userID = itemId.getMetaContext().getUserService().getAdminUserID();
		for(int i = 0; i < idList.size(); ++i) {
			IThingID thingID = idList.getThingID(i);
			removeSecurityRealm(thingID, itemId, false);
			fireRemoveSecurityRealmEvent(thingID, userID, itemId, false);
		}
		//delete policy provider config
		IThingID ppConfigID = getPolicyProviderConfigID(itemId);
		if(ppConfigID != null && !itemId.equals(ppConfigID)){
			// The parent is read before the delete because the delete event fired afterwards needs
			// it.
			IThingID ppConfigContainerID = ppConfigID.getThing().getParentID();
			IBasicMechanics bm = (IBasicMechanics)getManager().getMechanics(ppConfigID);
			bm.delete(ppConfigID);
          	bm.fireDeleteEvent(ppConfigID, ppConfigContainerID, userID, 512);
		}
		
		super.delete(itemId);

	}
	
	@Override
	public IThingID create(IThingID containerId, IThingID userId, int xtype, Map props, Locale locale)
			throws PortalException {
		
		
		// When props names a policy provider, a provider config thing is created first and its ID
		// is added to the props, so the realm is created already pointing at its own storage.
		IThingID policyProviderID = (IThingID)PortalSystem.getPortalSystem().acquireURI((String)props.get("policyProviderID"));
		if(policyProviderID != null){

			Map<String,Object> storageProps = new HashMap<>();
			// Create policy provider configuration
			String name = PortalSystem.localizeMessage(SecurityrealmResources.class, "POP.012.0001.wm_securityrealm", new Object[] {props.get("name")}, false);
			storageProps.put("name", name);
    		// The config thing takes the extended type ID of the selected policy provider.
    		int storageXtypeID = policyProviderID.getXTypeID();
			IThingID storageContainerID = (IThingID)PortalSystem.getPortalSystem().acquireURI("policy.provider.storage.container");
			IContainerMechanics cm = (IContainerMechanics)getManager().getMechanics(storageContainerID);
			IThingID storageID = cm.createChild(storageContainerID, userId, storageXtypeID, storageProps, locale);
          	cm.fireAddChildEvent(
          		storageContainerID, userId, 512, storageID);
          	
          	// The props are copied before the new key is added, so the caller's map is left
          	// unchanged.
          	props = new HashMap<>(props);
			props.put("policyProviderConfigID", storageID); // new PolicyProvider config
		}
			
		return super.create(containerId, userId, xtype, props, locale);

	}
	
	// Returns null when the bean is not a Securityrealm or has no xtypeID string.
	public IThingID getXTypeID(IThingID securityRealm) throws PortalException {
		
		IThingID xtypeID = null;
		
		IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
		IPortletBean portletBean = pp.getPortletBean(securityRealm, null);
		
		if(portletBean instanceof Securityrealm){
			
			Securityrealm securityRealmBean = (Securityrealm)portletBean;
			String xtypeIDStr = securityRealmBean.getXtypeID();
			
			xtypeID = (IThingID)((xtypeIDStr==null) ? null : PortalSystem.getPortalSystem().acquireURI(xtypeIDStr));
			
		}
		
		return xtypeID;
		
	}
	
	// Resolves the realm's external provider through that provider's mechanics, which act as its
	// factory. When the bean is not a Securityrealm or the provider ID resolves to null, it
	// returns a new default SecurityRealmPolicyProvider instead.
	public IPolicyProvider getPolicyProvider(IThingID securityRealm) throws PortalException {
		
		IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
		IPortletBean portletBean = pp.getPortletBean(securityRealm, null);
		
		if(portletBean instanceof Securityrealm){
			
			Securityrealm securityRealmBean = (Securityrealm)portletBean;
			IThingID policyProviderID = (IThingID)PortalSystem.getPortalSystem().acquireURI(securityRealmBean.getPolicyProviderID());
			
			if (policyProviderID != null) {
				
				IPolicyProviderFactory ppFactory = (IPolicyProviderFactory)getManager().getMechanics(policyProviderID);
				IPolicyProvider ppInstance = ppFactory.getInstance(policyProviderID);
				
				return ppInstance;
				
			}
			
		}
		
		return new SecurityRealmPolicyProvider();
	
	}
	
	// Reads the config ID string from the realm's bean and resolves it; a missing bean or missing
	// string leads to the realm fallback below.
	public IThingID getPolicyProviderConfigID(IThingID securityRealm) throws PortalException {
		
		String policyProviderConfigIDStr = null;
		
		IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
		IPortletBean portletBean = pp.getPortletBean(securityRealm, null);
		
		if(portletBean instanceof Securityrealm){
			
			Securityrealm securityRealmBean = (Securityrealm)portletBean;
			policyProviderConfigIDStr = securityRealmBean.getPolicyProviderConfigID();
			
		}
		
		IThingID ppConfigID = (IThingID)((policyProviderConfigIDStr==null) ? null : PortalSystem.getPortalSystem().acquireURI(policyProviderConfigIDStr));
		
		// fall back to the realm itself when no separate config exists
		if (ppConfigID == null) {
			ppConfigID = securityRealm;
		}
		
		return ppConfigID;
		
	}
	
}
