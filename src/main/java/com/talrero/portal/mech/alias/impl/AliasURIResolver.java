/*
 * Resolves a URL alias string to its IURI by asking the alias mechanics for the alias value and
 * returning that value's URI. The mechanics come either from OSGi injection through
 * bindAliasMechanics or, on first use without injection, from the mechanics manager under the name
 * "alias". Once found, they are kept in aliasMech and reused. The component is registered as the
 * "alias" resolver with service ranking 10, and it answers null whenever the mechanics or the
 * alias cannot be found.
 */
package com.talrero.portal.mech.alias.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.IURIResolver;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An IURIResolver implementation that uses the alias mechanics to resolve a URL alias
 * to its IURI equivalent.
 */
@Component( service = IURIResolver.class,
		property = {"name:String=alias","category:String=default","service.ranking:Integer=10"},
		immediate = true)
public class AliasURIResolver implements IURIResolver {
	
	// Uses the runtime class, so a subclass logs under its own name.
	private Logger logger =  LoggerFactory.getLogger(this.getClass());
	
	@Activate
	protected void activate( Map<String, Object> config ) throws InitializationException
	{
		if( logger.isInfoEnabled() )
			logger.info( "Activating service" );
	}
	
	@Deactivate
	protected void deactivate()
	{
		if( logger.isInfoEnabled() )
			logger.info( "Deactivating service" );
	}
	
	// Shared by both acquisition paths; it stays null until injection or a successful lazy lookup
	// sets it.
	private IAliasMechanics			aliasMech	= null;
	
	
	@Reference
	protected void bindAliasMechanics(IAliasMechanics aliasMechanics) {
		this.aliasMech = aliasMechanics;
	}	
	
	// Falls back to the mechanics manager only while no mechanics have been bound, so an injected
	// instance always takes precedence.
	private IAliasMechanics getAliasMechanics()
	{
		if (aliasMech == null) {
			// Acquire the MechanicsManager
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

			if (mm != null) {
				// Now that the IMechanicsManager has been acquired, then get
				// the AliasMechanics.
				IMechanics mechanics = null;
				// A failed lookup is logged rather than rethrown, which leaves aliasMech null so
				// the next call tries again.
				try
				{
					mechanics = mm.getMechanics("alias");
				}
				catch(PortalException e)
				{
					logger.warn("Unable to acquire AliasMechanics", e);
				}
				// instanceof is also false for null, so a failed lookup or a mechanics object of
				// another type caches nothing.
				if (mechanics instanceof IAliasMechanics) {
					aliasMech = (IAliasMechanics) mechanics;
				}
			}
		}
		return aliasMech;
	}
	
	public IURI acquireURI( String uri ) throws PortalException
	{
		IURI value = null;
		
		IAliasMechanics mech = getAliasMechanics();

		// With no mechanics available, the result is null rather than an exception.
		if (mech != null) {
			IAliasValue aliasValue = mech.lookupAlias(uri);
			if (aliasValue != null) {
				value = aliasValue.getUri();
			}
		}
		
		return value;
	}

	public IURI acquireURI(String uri, boolean lookup) throws PortalException {
		return null;
	}

}
