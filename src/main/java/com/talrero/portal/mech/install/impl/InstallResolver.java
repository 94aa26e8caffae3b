/*
 * Resolver that maps install identifiers to mechanics. For a URI of the "install" service it asks
 * the install provider for the component type of the file named in segment 1; for a thing ID of
 * the install component xtype it uses the thing's name in the portal system language. Either way a
 * mechanics registered under that type wins, else the generic "install" entry; other identifiers
 * resolve to null.
 */
package com.talrero.portal.mech.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsResolver;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.install.IInstallProvider;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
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
 * Registered as resolver "install" in category resolvers, so the mechanics manager binds it
 * through its dynamic resolver reference.
 */
@Component(service = IMechanicsResolver.class, 
		property = {"name:String=install", "category:String=resolvers" },
			immediate = true)
public class InstallResolver extends BaseComponent implements IMechanicsResolver
{
	private Logger logger = LoggerFactory.getLogger(getClass());

	/** Setting INSTALL facility */
	protected IInstallProvider m_installProvider = null;

	/**
	 * Initialize installation component.
	 */
	@Override
	public void init(IComponentData componentData, String phase)
			throws InitializationException {
		// The base init runs first; in library mode the provider from the portal system then
		// replaces whatever SCR bound.
		super.init(componentData, phase);
		// In library mode, look up the install provider from the portal system
		if (PortalSystem.isLibraryMode()) {
			m_installProvider = PortalSystem.getComponentProvider(IInstallProvider.class);
		}
	}

	/** Called by the SCR to bind a {@link IInstallProvider} instance. */
	@Reference
	protected void bindInstallProvider(IInstallProvider installProvider) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IInstallProvider");
		}
		// getMechanics dereferences this provider on both of its install paths.
		m_installProvider = installProvider;
	}

	/** Called by the SCR to unbind a {@link IInstallProvider} instance. */
	protected void unbindInstallProvider(IInstallProvider installProvider) {
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound IInstallProvider");
		}
		m_installProvider = null;
	}

	/** Overridden to call super. */
	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	/** Overridden to call super. */
	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * Gets mechanics by URI.
	 * 
	 * @see IMechanicsResolver#getMechanics(IURI, Map)
	 */
	@Override
	public IMechanics getMechanics(IURI id, Map<String, ? extends Object> mechanicsMap)
			throws PortalException
	{
		if (id == null)
			return null;

		if ("install".equals(id.getServiceName()))
		{
			// Example: if the provider reports type "jar" for the file and "jar" is a key in the
			// map, that mechanics is returned; otherwise the "install" entry, which may itself be
			// null.
			String fileName = id.getSegment(1);
			String typeName = m_installProvider.getComponentType(fileName);
			IMechanics mechanics = (IMechanics)mechanicsMap.get(typeName);
			if (null != mechanics)
				return mechanics;
			
			return (IMechanics)mechanicsMap.get("install");
		} else if (id instanceof IThingID) {
			IThingID thingID = (IThingID)id;
			// IDs with another xtype fall through to null, which the mechanics manager turns into
			// an exception.
			if (thingID.getXTypeID() == BasicInstallMechanics.getInstallComponentXTypeID()) {
				IThing thing = thingID.getThing();
				IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
				String typeName = m_installProvider.getComponentType
					(thing.getName(gp.getPortalSystemLocale().getLanguage()));
				IMechanics mechanics = (IMechanics)mechanicsMap.get(typeName);
				if (null != mechanics)
					return mechanics;

				return (IMechanics)mechanicsMap.get("install");
			} else
				return null;
		} else
			return null;
	}

	/**
	 * @see IMechanicsResolver#getMechanics(String, IURI, Map)
	 */
	@Override
	public IMechanics getMechanics(String type, IURI id,
			Map<String, ? extends Object> mechanicsMap) throws PortalException
	{
		// The type is ignored; resolution depends only on the identifier.
		return getMechanics(id, mechanicsMap);
	}

	/**
	 * @see IMechanicsResolver#getMechanicsByType(String, Map)
	 */
	@Override
	public IMechanics getMechanicsByType(String typeName,
			Map<String, ? extends Object> mechanicsMap) throws PortalException
	{
		// Plain map lookup with no "install" fallback; a miss returns null and the manager then
		// throws.
		return (IMechanics)mechanicsMap.get(typeName);
	}

}
