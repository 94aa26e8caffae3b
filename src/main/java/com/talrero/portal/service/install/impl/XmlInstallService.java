/*
 * Installs a component given as a single XML file. After prePrepare, the value stored under
 * "component.archive" is passed as the import file to one xmlImport command. prepare, deploy and
 * register are not used, and uninstall does nothing, so imported data stays in place.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This class is a service to install component from xml file.
 */
@Component(service = IInstallService.class, property = { "name:String=xml", "category:String=services" }, immediate = true)
public class XmlInstallService extends BaseInstallService
{

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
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
	public void install(String componentLocation, Map<String, Object> properties) throws PortalException
	{
		prePrepare(componentLocation, properties);
		Map<String, Object> commandProps = new HashMap<String, Object>();
		// The "component.archive" value is read only after prePrepare has run on the same map.
		commandProps.put("importFile", properties.get("component.archive"));
		executeCommand("xmlImport", commandProps);
		
		
	}
	
	
	@Override
	public void uninstall(String componentLocation, Map<String, Object> properties) throws PortalException
	{

	}
	
	

	
}
