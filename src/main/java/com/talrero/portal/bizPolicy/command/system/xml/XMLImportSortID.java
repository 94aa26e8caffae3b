package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;

/**
 * Registered as the xmlImport command for elements of type "sortid"; the restricted security realm
 * limits who may run it.
 */
@Component(
	service      = {ICommand.class},
	immediate    = true,
	property = {
		"name:String=xmlImport",
		"type:String=sortid",
		"category:String=system",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	}
)
public class XMLImportSortID extends XMLImport {
	
	public XMLImportSortID() {
		// empty
	}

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

	//region Protected Constants
	
	/**
	 * Element attribute giving id of thing to which sort id will be applied
	 */
	public static final String URI = "uri";
	/**
	 *  Element attribute giving id to be used for setting the sort order
	 */
	public static final String SORT_ID = "sortId";

	//endregion
	
	//region Protected Methods

	/**
	 * Sets the sort id of the thing named by the element's uri attribute,
	 * or of the parent when no uri is given.
	 *
	 * @param ctx IContext - The current user context
	 * @param configElem Element - An XML tree representation (XERCES).
	 * @param parent IURI - The URI portal target parent container object
	 * @param uriList List<IURI> - List of imported URIs
	 * @return the parent URI
	 */
	protected IURI importNode(IContext ctx, Element configElem, IURI parent, List<IURI> uriList)
			throws BizException, PortalException, PortalAccessException {
		IURI target = parent;
		String uri = configElem.getAttribute(URI);
		if (null != uri && 0 < uri.length()) {
			target = PortalSystem.getPortalSystem().acquireURI(uri);
		}
		// The sortId attribute is required: an absent or empty attribute yields "" and parseInt
		// throws NumberFormatException, as does any non-integer text.
		int sortId = Integer.parseInt(configElem.getAttribute(SORT_ID));
		// The cast assumes the target is a thing ID; a uri that resolves to some other IURI fails
		// here with ClassCastException.
		IThingID thingId = (IThingID)target;
		thingId.getThing().setSortID(sortId);
		// The parent, not the target, is returned, so a uri attribute never changes where later
		// siblings are imported.
		return parent;
	}

	//endregion
}
