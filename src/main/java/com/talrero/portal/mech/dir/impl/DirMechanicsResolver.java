/*
 * Resolves the mechanics object for a URI by asking a directory resolver first and, when that
 * yields null, falling back to the inherited storage resolution. It is registered as an immediate
 * OSGi resolver service under the name directory, and activation and deactivation only forward to
 * the superclass.
 */
package com.talrero.portal.mech.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsResolver;
import com.talrero.portal.mech.resolver.IDirResolver;
import com.talrero.portal.mech.resolver.impl.DirResolver;
import com.talrero.portal.mech.storage.impl.StorageResolver;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
	service = IMechanicsResolver.class,
	property = { "name:String=directory", "category:String=resolvers" },
	immediate = true)
public class DirMechanicsResolver extends StorageResolver
	implements IDirConstants
{
	// Each component instance creates its own resolver. Its result is cast to IMechanics, so it
	// must return that type or null.
	protected IDirResolver	m_dirResolver = new DirResolver();

	@Override
	@Activate
	protected void activate(Map<String, Object> config)
		throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	@Override
	public IMechanics getMechanics(IURI id, Map<String, ? extends Object> mechanicsMap)
		throws PortalException
	{
		// A null type asks the directory resolver for mechanics without a type restriction.
		IMechanics mechanics = (IMechanics)m_dirResolver.resolve(id, null, mechanicsMap);

		// Null means the directory resolver found no match, and only then is the superclass
		// storage lookup tried.
		if (mechanics == null) {
			mechanics = super.getMechanics(id, mechanicsMap);
		}

		return mechanics;
	}

	@Override
	public IMechanics getMechanics(String type, IURI id, Map<String, ? extends Object> mechanicsMap)
		throws PortalException
	{
		IMechanics mechanics = (IMechanics)m_dirResolver.resolve(id, type, mechanicsMap);

		if (mechanics == null) {
			mechanics = super.getMechanics(id, mechanicsMap);
		}

		return mechanics;

	}

}
