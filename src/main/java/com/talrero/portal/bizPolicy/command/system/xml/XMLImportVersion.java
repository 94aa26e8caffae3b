/*
 * Records one version of an existing versionable item from a version element. The element's
 * attributes become a property map, and the userID attribute picks the author, falling back to the
 * current context's user. The item is put under versioning if needed, checked out, and checked
 * back in with the file built from the content attribute and with the description attribute. A
 * parent that is not a thing, or whose mechanics are not versionable, is logged and returned
 * unchanged.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

@Component(
	service      = {ICommand.class},
	immediate    = true,
	property = {
		"name:String=xmlImport",
		"type:String=version",
		"category:String=system",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	}
)
public class XMLImportVersion extends XMLImport {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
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

	protected static final String PROP_USER = "userID";

	protected IURI importNode(IContext ctx, Element configElem, IURI parent, List<IURI> uriList) 
	throws BizException, PortalException, PortalAccessException {
		if (!(parent instanceof IThingID)) {
			logger.warn("Version uri isn't a thingID: " + parent);
			return parent;
		}
		IMechanics mech = getMechanics(parent);
		if (!(mech instanceof IVersionableMechanics)) {
			logger.warn("Unable to import version info for non versioned item: " + parent);
			return parent;
		}
		IVersionableMechanics vm = (IVersionableMechanics)mech;
		// The attributes are copied into a HashMap so that preparePortalFileBean can add the file
		// entries to it.
		Map<String, Object> properties = new HashMap<String, Object>(XMLUtil.getMapFromElementAttributes(configElem));
		String user = (String)properties.get(PROP_USER);
		IDirPrincipal dirPrincipal = lookupPrincipalByUID(ctx, user);

		IThingID userID = null;
		// With no matching principal, the version is attributed to the user of the current
		// context.
		if (dirPrincipal == null) {
			logger.warn("Unable to find user for version info.  Defaulting to sysadmin: "  + user);			
			userID = ctx.getUserID();
		} else {
			userID = dirPrincipal.getDirectoryPrincipalID();
		}
		IThingID thingID = (IThingID)parent;
		// Versioning is started only once per item, so several version elements for one item each
		// add a version through the check-out and check-in below.
		if (!vm.isVersioned(thingID)) {
			vm.addToVersioning(thingID, userID);
		}
		// Check-out must come before checkIn, which turns the prepared file into the new version.
		vm.checkCheckOut(thingID, userID);

		// Add any files to properties map.
		String content = (String)properties.get("content");
		XMLImportContent.preparePortalFileBean(content, properties);
		
		// now check back in.  This will create the it as a version.
		// TODO: Use property constants.
		String fileName = PathUtil.getLastPathSegment(content);
		// The bean is fetched by the last path segment of content; for example, content
		// files/report.pdf looks up the key report.pdf.
		IPortalFileBean pfb = (IPortalFileBean)properties.get(fileName);
		vm.checkIn(thingID, userID, pfb, (String)properties.get("description"), null);
		return parent;
	}
}
