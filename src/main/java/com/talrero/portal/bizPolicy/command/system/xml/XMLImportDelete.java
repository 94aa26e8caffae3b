/*
 * Handles a "delete" import element. It finds the target either by alias path or by name as a
 * primary child of the current parent, then removes it through the "delete" command. Access checks
 * can optionally be switched off for that call. Recording stores the thing the visitor currently
 * points at.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.meta.DeleteCommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingTools;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

@Component(
	    property = {"name:String=xmlImport","type:String=delete","category:String=system","securityRealm:String=securityrealm.command.restricted","axsrft:Boolean=true"},
	    immediate = true, 
	    service = ICommand.class)
public class XMLImportDelete extends XMLImport {

	private Logger logger =  LoggerFactory.getLogger(this.getClass());
	
	
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	 
	// Always returns null, so a delete element adds nothing to uriList. A non-empty name takes
	// precedence over alias. If both are empty, a NullPointerException is thrown.
	protected IURI importNode(IContext A_Context, Element configElem, IURI parent, List<IURI> uriList) throws BizException, PortalException, PortalAccessException {
		 
		
		IURI itemToDelete = null;
		
		String name = configElem.getAttribute("name");
		if (StringTools.isEmpty(name)) {
			
			String alias = configElem.getAttribute("alias");
			if (StringTools.isEmpty(alias))
				throw new NullPointerException();
			itemToDelete = XMLImport.resolveURIByPath(alias);
		}
		else {
			
			// The by-name lookup requires the parent to be an IThingID whose mechanics are
			// container mechanics; the casts throw otherwise.
			IThingID parentID = (IThingID)parent;
			IContainerMechanics containerMechanics = (IContainerMechanics) getMechanics(parentID);
			
			if (containerMechanics.hasPrimaryChild(parentID, name))
				itemToDelete = containerMechanics.getPrimaryChild(parentID,name);
		}

		// An unresolved alias or a missing child leaves itemToDelete null, so nothing is deleted.
		if (!(itemToDelete instanceof IThingID))
			return null;

		
		
		// Only a literal "false", in any letter case, turns access checks off; a missing or other
		// value keeps them.
		boolean noAccessCheck = "false".equalsIgnoreCase(configElem.getAttribute("checkAccess"));
		ITraits  oldTraits = A_Context.getTraits();
		if (noAccessCheck){
			// Access-free traits replace the context's traits only for the delete call.
			ITraits traits = Traits.ACCESS_FREE_TRAITS;
			A_Context.setTraits(traits);
		}
		// The finally block puts back the caller's traits even if the delete throws.
		try {
			DeleteCommand deleteCommand = (DeleteCommand) getManager().getCommand(A_Context, "delete");
			deleteCommand.delete(A_Context, itemToDelete);
		}
		finally {
			if (noAccessCheck){
				A_Context.setTraits(oldTraits);
			}
		}
		return null;
	}

	// Records the visitor's current thing, if any; otherwise it only logs that the item is absent.
	public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException {
		logger.debug("recordState called for: " + this.getClass().getSimpleName());
		
		RecordingContext  recordingContext = visitor.getContext();
		
		IThingID itemID = RecordingTools.getCurrentThing(visitor);
		if (itemID != null )
			RecordingTools.recordThing(recordingContext, itemID);
		else
			logger.info("Item to delete doesn't exist");
	}

	protected static final String CHECK_ACCESS = "checkAccess";
}
