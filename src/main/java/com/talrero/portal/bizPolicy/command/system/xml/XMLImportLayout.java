/*
 * Accepts layout elements in an XML import and discards them. importNode returns null without
 * touching the parent or uriList, so neither the element nor any of its children is imported. The
 * activate and deactivate overrides only carry the lifecycle annotations and defer to the
 * inherited behaviour.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;

/**
 * Registered as the xmlImport command for type layout, so layout elements reach this no-op
 * handler.
 */
@Component(service = ICommand.class, property = { //
		"name:String=xmlImport", //
		"type:String=layout", //
		"category:String=system", //
		"securityRealm:String=securityrealm.command.restricted", //
        "axsrft:Boolean=true" //
}, immediate = true)
public class XMLImportLayout extends XMLImport {
	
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
	
	@Override
	protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList)
			throws BizException, PortalException, PortalAccessException {
		// ignore layouts
		return null;
	}
}
