package com.talrero.portal.portlet.wm_xt_role.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.LookupPrincipalByID;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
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
 * Registered as the "xmlImport" command for type wm_xt_role in the system category, restricted to
 * the restricted security realm and with axsrft enabled.
 */
@Component(
	service = ICommand.class,
	immediate = true,
	property = { "name:String=xmlImport",
				 "category:String=system",
				 "type:String=wm_xt_role",
				 "securityRealm:String=securityrealm.command.restricted",
				 "axsrft:Boolean=true",
			 }
) 
public class XMLImportRole extends XMLImport {

	// the import command for an xtype is different than the XMLImport base implementation in 
	// when it comes to firing dir create events.    if the role you are importing already exists
	// you do not fire an event.   if you import a role with a name that does not already exist you
	// do in fact want to fire the event.

    
    @Override
	@Activate
    protected void activate(final Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}


    @Override
	@Deactivate
    protected void deactivate() {
		super.deactivate();
	}	
	
    
    @Override
    protected IURI importNode(IContext ioContext, Element inElem, IURI inParent, List<IURI> ioNames) throws BizException, PortalException, PortalAccessException
    {
        // does the role already exist?
        ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
        // The same lookup command is reused after the import, so both lookups use the same
        // context.
        LookupPrincipalByID lookupPrincipalByID = (LookupPrincipalByID) commandManager.getCommand(ioContext, "lookupPrincipalByID");
        // Gives an empty string when the element has no name attribute, so the lookup runs with an
        // empty ID.
        String roleName = inElem.getAttribute("name");
        // principal type 2 is a role
        IDirPrincipal existingRole = lookupPrincipalByID.lookupPrincipalByID(ioContext, roleName, 2);
        
        // import node.  this will happen even if the principal already exists
        IURI importedRoleUri = super.importNode(ioContext, inElem, inParent, ioNames);
        
        // A null URI means nothing was imported. A role found before the import means it already
        // existed, and no create event is fired for it.
        if(importedRoleUri != null && existingRole==null)
        {
        	// role was imported.  does it have events?
            ITraits traits = ioContext.getTraits();
            // Events fire only when the context traits allow them, so imports run with events
            // turned off stay silent.
            if(traits.hasEvents())
            {
                // fire dir create event for the newly imported role
                IDirServiceMechanics dirMechanics = (IDirServiceMechanics) getMechanics("directoryservice");
                // The role is looked up again because the earlier lookup was null. If it still
                // cannot be found, no event fires, but the URI is returned anyway.
                IDirPrincipal newRole = lookupPrincipalByID.lookupPrincipalByID(ioContext, roleName, 2);
                if(newRole!=null) {
                	dirMechanics.fireCreatePrincipalEvent(newRole);
                }
            }
        }
        
        return importedRoleUri;
    }
    
}
