/*
 * Reacts synchronously to SSO data change events by reloading the SAML identity-provider or
 * relying-party configuration held by the SSOIDPConfiguration singleton. A local event only
 * triggers the reload. A non-local update event that names an old issuer first drops that issuer's
 * cached alias, then reloads the same way. PortalException is logged as a warning and never
 * rethrown.
 */
package com.talrero.portal.system.sso.saml.idp;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.sso.ISSODataChangeEvent;
import com.talrero.portal.event.sso.impl.SSODataChangeEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.system.PortalSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class implements the ISSODataChangeEvent.ISynchronousListener.
 * Once registered, it will be notified on SSO data changes. It will load the new configuration data on notification
 * 
 */
public class SAMLSSODataChangeListener implements ISSODataChangeEvent.ISynchronousListener{
	
	/** Logger */
	private Logger logger = LoggerFactory.getLogger( this.getClass() );	
	
	public void onSynchronousEvent(ISSODataChangeEvent ev) {
		
		if (ev.isLocalEvent()) {
			/*
			 * event raised by this server: only reload the configuration
			 */
			
			logger.info("received local event");
			// Assumes the concrete event class; any other ISSODataChangeEvent implementation
			// throws ClassCastException here.
			SSODataChangeEvent changeEvent = (SSODataChangeEvent)ev;
			try{
				
				// Type "IDP" reloads the identity provider for the old issuer; any other type is
				// passed on as the relying-party type.
				if(changeEvent.getType().equals("IDP")){
					SSOIDPConfiguration.getInstance().reInitIDPConf(changeEvent.getOldIssuer());
				}
				else {
					SSOIDPConfiguration.getInstance().reInitRelyingParty(changeEvent.getOldIssuer(), changeEvent.getSpRegistrationID(), changeEvent.getType());
				}
					
			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
			}
			return;		
		}
		
		logger.info("ev: " + ev);
		logger.info("testStr++ " + ev.getTestStr());
		SSODataChangeEvent changeEvent = (SSODataChangeEvent)ev;
		
		try{
			if( changeEvent.getType().equals("update") && changeEvent.getOldIssuer() != null ){				
				String alias =  changeEvent.getOldIssuer();
				
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IAliasMechanics am = (IAliasMechanics) mm.getMechanics("alias");
				// The issuer is lowercased before hashing, so "Issuer" and "issuer" map to the
				// same alias key: "saml.issuer" followed by the decimal hashCode.
				alias = "saml.issuer" + String.valueOf(alias.toLowerCase().hashCode());
				String aliasKey = alias;
				IAliasValue av = am.lookupAlias(aliasKey);
				if(av != null){
					am.removeAlias(aliasKey);
				}
			}
			
			if(changeEvent.getType().equals("IDP")){
				SSOIDPConfiguration.getInstance().reInitIDPConf(changeEvent.getOldIssuer());
			}
			else {
				SSOIDPConfiguration.getInstance().reInitRelyingParty(changeEvent.getOldIssuer(), changeEvent.getSpRegistrationID(), changeEvent.getType());
			}
				
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}
}
