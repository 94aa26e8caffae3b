/*
 * Registers the inherited XMLImport behaviour, unchanged, as the xmlImport command for link
 * elements. No import method is overridden; activate and deactivate only forward to the parent so
 * the lifecycle annotations apply to this component.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class, property = { //
		"name:String=xmlImport", //
		"type:String=link", //
		"category:String=system", //
		"securityRealm:String=securityrealm.command.restricted", //
        "axsrft:Boolean=true" //
}, immediate = true)
public class XMLImportLink extends XMLImport {

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
}
