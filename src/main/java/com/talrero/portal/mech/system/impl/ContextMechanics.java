/*
 * Publishes a component under the context and generic mechanics service interfaces, with name
 * "context" and category "system", and adds no behaviour of its own: activation and deactivation
 * pass straight through to the viewable-mechanics base class.
 */
package com.talrero.portal.mech.system.impl;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.system.IContextMechanics;
import com.talrero.portal.mech.view.impl.ViewableMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * With immediate = true, the OSGi runtime creates and activates this component as soon as its
 * references are satisfied, not on first service lookup.
 */
@Deprecated
@Component(service = { IContextMechanics.class, IMechanics.class },
property = { "name:String=context", "category:String=system" }, immediate = true)
public class ContextMechanics extends ViewableMechanics implements IContextMechanics {

	public ContextMechanics() {
	}

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

}
