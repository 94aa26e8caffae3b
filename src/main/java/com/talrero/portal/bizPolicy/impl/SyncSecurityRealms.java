/*
 * At initialization, copies each component's securityRealm property into meta2 storage. It walks
 * every registered component provider except phase, portlet and content providers. For each
 * component backed by IThingComponentData, it sets or removes the realm through the mechanics for
 * that component's ID. Any exception ends the walk and is rethrown as an InitializationException.
 */
package com.talrero.portal.bizPolicy.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.content.IContentManager;
import com.talrero.portal.service.meta2.storage.IThingComponentData;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.IPhaseProvider;
import com.talrero.portal.system.init.InitializationException;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synces security realms with the security realm mech and dfse. This allows the list of security realms to be 
 * set via a property.
 */
public class SyncSecurityRealms implements IInitializable
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	 
	@Override
	public void init(IComponentData data, String phase) throws InitializationException
	{
        try
		{
	        Map<String, IComponentProvider> providers = PortalSystem.getComponentProviders();
			Iterator<String> it = providers.keySet().iterator();
	        
			while (it.hasNext())
			{
	        	String componentName = it.next();
	        	// Logs each provider name before the type check, so skipped providers are logged
	        	// too.
	        	logger.info("SyncSecurityRealms: " + componentName);
	        	
	        	IComponentProvider componentProvider = providers.get(componentName);
				// Components of these three provider types keep whatever realm they already have
				// in storage.
				if (componentProvider instanceof IPhaseProvider || 
	        		componentProvider instanceof IPortletProvider || 
	       			componentProvider instanceof IContentManager)
	        	{
	        		// skip
	        		continue;
	        	}
	        	syncSecurityRealms(componentProvider);
	        }
		}
		catch (Exception e)
		{
			// A failure in one component stops the remaining providers from being synced,
			// including a ClassCastException from a mechanics that is not an IBasicMechanics.
			throw new InitializationException(e, 1);
		}
	}

	@Override
	public void shutdown()
	{

	}
	
	private void syncSecurityRealms(IComponentProvider provider) throws PortalException
	{
		Map<String, ? extends IComponent> components = provider.getComponents();
		// A provider without a component map contributes nothing.
		if (components == null)
		{
			return;
		}
		
		Iterator<? extends IComponent> it = components.values().iterator();
		while (it.hasNext())
		{
			IComponent component = it.next();
			IComponentData componentData = component.getComponentData();
			// Only thing-backed component data carries the ID needed to reach the stored realm;
			// other components are left alone.
			if (componentData instanceof IThingComponentData)
			{
				// The property value is passed on as it is; setSecurityRealm chooses between
				// removal and assignment by whether the value is empty.
				String securityRealm = (String)componentData.getProperties().get("securityRealm");
				setSecurityRealm(securityRealm, (IThingComponentData)componentData);
			}
		}
	}

	protected void setSecurityRealm(String securityRealm, IThingComponentData thingComponentData) throws PortalException
	{
		IThingID componentID = thingComponentData.getThingID();

		IBasicMechanics mech = (IBasicMechanics) PortalSystem.getComponentProvider(IMechanicsManager.class).getMechanics(componentID);
		if (StringTools.isEmpty(securityRealm))
		{
			// We should remove the security realm from the component in the meta2 store
			IThingID securityRealmID = mech.getSecurityRealm(componentID);			
			// Removal happens only when a realm is currently stored, so a component with none is
			// left untouched.
			if (securityRealmID != null)
			{
				mech.removeSecurityRealm(componentID, securityRealmID, false);
			}
		}						
		else
		{
			// We should add the security realm to the component in the meta2 store
			IURI securityRealmUri = PortalSystem.getPortalSystem().acquireURI(securityRealm);
			// Only a string that acquires to an IThingID is assigned; anything else is logged, and
			// the component keeps its current stored realm.
			if (securityRealmUri instanceof IThingID)
			{
				IThingID securityRealmID = (IThingID)securityRealmUri;
				mech.setSecurityRealm(componentID, securityRealmID, false);
			}
			else
			{
				// the security realm may be the encoded URI instead of the ID
				logger.info("Security realm " + securityRealm + " not found, skipping");
			}			
		}
	}

}
