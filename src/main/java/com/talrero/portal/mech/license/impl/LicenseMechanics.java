/*
 * Registers as an OSGi component that reports whether the portal feature is licensed, asking the
 * license service on each call. The service comes from the PortalSystem component provider. The
 * component also listens for license refresh events. init adds it to the static listener list and
 * shutdown removes it, so it handles events only between those two calls. fireLicenseRefreshEvent
 * raises such an event, and onEvent responds by asking the service to refresh the same feature.
 */
package com.talrero.portal.mech.license.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.system.ILicenseRefreshEvent;
import com.talrero.portal.event.system.impl.LicenseRefreshEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.license.ILicenseMechanics;
import com.talrero.portal.service.license.ILicenseProvider;
import com.talrero.portal.service.license.ILicenseService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = { ILicenseMechanics.class, IMechanics.class }, property = { "name:String=license", "category:String=license" }, immediate = true)
public class LicenseMechanics extends Mechanics implements ILicenseMechanics, ILicenseRefreshEvent.IListener
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	// =================================================================================================================
	// OSGi Declarative services
	// =================================================================================================================

	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem)
	{
		// The bound service is not stored. Because the reference is mandatory by default, the
		// component is activated only once an IEventContainerSupport service is available.
		if (logger.isTraceEnabled())
			logger.trace("Bound IEventContainerSupport");
	}

	// =================================================================================================================
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	// =================================================================================================================
	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	// =================================================================================================================
	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		super.init(componentData, phase);
		// Registering here rather than in activate ties event handling to the init/shutdown
		// lifecycle. shutdown removes this same instance before calling super.shutdown.
		ILicenseRefreshEvent.Listeners.add(this);
	}

	// =================================================================================================================
	@Override
	public void shutdown()
	{
		ILicenseRefreshEvent.Listeners.remove(this);
		super.shutdown();
	}

	// =================================================================================================================
	@Override
	public boolean isPortalEnabled() throws PortalException
	{
		// The feature key is the same literal that refreshPortalEnabled uses, so a refresh affects
		// exactly what this method reports.
		return getLicenseService().isFeatureEnabled("WEBMETHODS_PORTAL");
	}

	@Override
	public void refreshPortalEnabled() throws PortalException
	{
		getLicenseService().refreshFeatureEnabled("WEBMETHODS_PORTAL");

	}

	@Override
	public void fireLicenseRefreshEvent(IThingID userID) throws PortalException {
		// The user ID is only carried in the event. This method does not refresh the feature
		// itself.
		ILicenseRefreshEvent ev = new LicenseRefreshEvent(userID);
		ev.raise();		
	}

	public void onEvent(ILicenseRefreshEvent ev) {
		try
		{
			refreshPortalEnabled();
		}
		catch (PortalException pe)
		{
			// A failed refresh is logged at warn level and swallowed, so the exception is not
			// thrown out of the event handler.
			logger.warn("LicenseMechanics.onEvent()", pe);
		}
	}

	// =================================================================================================================
	protected ILicenseService getLicenseService()
	{
		// The provider is looked up on every call rather than held in a field.
		return PortalSystem.getComponentProvider(ILicenseProvider.class).getLicenseService();
	}
}
