/*
 * Registers an immediate OSGi component, published as both IBasicMechanics and IMechanics with
 * name and category wm_xt_localepropstorage, that adds nothing to BasicMechanics: activation and
 * deactivation pass straight to it.
 */
package com.talrero.portal.portlet.wm_xt_localepropstorage.mechanics;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { IBasicMechanics.class, IMechanics.class }, property = {
	"name:String=wm_xt_localepropstorage",
	"category:String=wm_xt_localepropstorage" }, immediate = true)
public class LocalepropstorageMechanics extends BasicMechanics {
	public LocalepropstorageMechanics() {
	}

	// The Declarative Services config map goes to the parent unchanged, and any
	// InitializationException it throws ends activation.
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
}
