/*
 * Install mechanics registered under the name "cdp" in the install category; all behaviour is
 * inherited from BasicInstallMechanics, and this class only supplies the service name it reports.
 */
package com.talrero.portal.mech.install.impl;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published as IMechanics as well as IInstallMechanics, so the mechanics manager's dynamic
 * reference binds it and registers it under the key built from these properties.
 */
@Component(service = {
		IInstallMechanics.class,
		IMechanics.class },
		property = {
				"name:String=cdp",
				"category:String=install",
		},
		immediate = true)
public class CdpInstallMechanics extends BasicInstallMechanics
{
	/** constant for the mechanics name */
	public static final String SERVICE_CDP = "cdp";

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

	@Override
	public String getInstallServiceName()
	{
	    return SERVICE_CDP;
	}
}
