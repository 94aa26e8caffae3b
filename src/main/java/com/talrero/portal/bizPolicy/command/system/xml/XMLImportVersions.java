/*
 * Acts as a container element: it imports all child elements of the versions element against the
 * same parent item and then returns that parent unchanged, so sibling elements that follow
 * continue at the same level.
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

@Component(
	service      = {ICommand.class},
	immediate    = true,
	property = {
		"name:String=xmlImport",
		"type:String=versions",
		"category:String=system",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	}
)
public class XMLImportVersions extends XMLImport {
	
    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	/** Method deactivate.
	 */
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	protected IURI importNode(IContext ctx, Element configElem, IURI parent, List<IURI> uriList) 
	throws BizException, PortalException, PortalAccessException {
		// The children are fully imported before the parent is returned to the caller.
		importChildren(ctx, configElem, uriList, null, parent);
		return parent;
	}
}
