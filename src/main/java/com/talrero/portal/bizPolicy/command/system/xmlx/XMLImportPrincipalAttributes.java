/*
 * Reads an XML fragment and writes its property elements as attributes of one directory principal,
 * either a role or a user. The alias of the first CONTEXT element names the principal. Role
 * properties are joined into four comma-separated lists under fixed keys. User properties become
 * one key per property name. The class is registered as an OSGi ICommand, and its static helpers
 * open a new directory session on every call.
 */
package com.talrero.portal.bizPolicy.command.system.xmlx;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.LookupPrincipalByID;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;
import com.talrero.sc.directory.DirectorySystemFactory;
import com.talrero.sc.directory.IDirectoryPrincipal;
import com.talrero.sc.directory.IDirectoryRole;
import com.talrero.sc.directory.IDirectorySession;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Command for importing Profile settings.
 * Please note the context alias is expected to look like:
 * <alias>Users/ou=(username)<alias>
 * or
 * <alias>Roles/(rolename)<alias>
 */
@SuppressWarnings("deprecation")
@Component(service = ICommand.class,
property = {
	"name:String=xmlImport"
	, "type:String=principalattributes"
	, "category:String=system"
	, "securityRealm:String=securityrealm.command.restricted"
	, "axsrft:Boolean=true"
	}, immediate = true)

public class XMLImportPrincipalAttributes extends XMLImport {

	// OSGi calls this when the component starts; it only passes the configuration to
	// XMLImport.activate, and any InitializationException from there propagates.
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
    
    // Adapts the base import hook to xmlImport, using the context's own locale; the URI list is
    // left untouched and null is always returned, so this import adds no URIs.
    @Override
	protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList) throws BizException {
		xmlImport(context, configElem, parent, context.getLocale());
		return null;
	}

    @Override
	public List<IURI> xmlImport(IContext context, Element configElement, IURI parent, Locale locale) throws BizException {
		
        try {
            // Both queries are relative to configElement, so they search only configElement and
            // the subtree under it, not the whole document the element belongs to.
            NodeList children = XMLUtil.selectNodeList(configElement, "descendant-or-self::CONTEXT");
            // Collects property elements anywhere under configElement, so with several CONTEXT
            // elements the properties of all of them go to the principal named by the first one.
            NodeList profileAttributes = XMLUtil.selectNodeList(configElement, ".//property");
            
            // Only the first CONTEXT is used; with none, the method returns before touching the
            // directory.
            Node item = children.item(0);
            if (item == null)
               return null;

            String alias = item.getAttributes().getNamedItem("alias").getNodeValue();
            // Takes the text after the last slash: "Roles/Editors" gives "Editors" and
            // "Users/ou=jsmith" gives "ou=jsmith"; with no slash lastIndexOf returns -1, so the
            // whole alias is used.
            String pName = alias.substring(alias.lastIndexOf("/")+1, alias.length());
            IDirectoryPrincipal principal = null;
            boolean isRole = false;
            
            // An alias containing "Roles" anywhere is looked up as a role; every other alias is
            // looked up as a user.
            if (alias.indexOf("Roles")>-1) {
            	//Roles
            	principal = getDirectorySession().lookupPrincipalByName(pName, IDirectoryPrincipal.TYPE_ROLE);
            	isRole = true;
            }
            
            else
            	principal = getDirectorySession().lookupPrincipalByName(pName, IDirectoryPrincipal.TYPE_USER);
            
            // An unknown principal ends the import with null rather than an error.
            if (principal != null) {
            	Map<String, Object> papMap = new HashMap<String, Object>();
            	if (isRole) {
            		StringBuffer namesb = new StringBuffer();
            		StringBuffer valuesb = new StringBuffer();
            		StringBuffer typesb = new StringBuffer();
            		StringBuffer displaysb = new StringBuffer();

	        		// Builds four parallel lists, one entry per property in document order, with a
	        		// comma after each entry but the last: properties (a,1) and (b,2) give
	        		// nameList "a,b" and valueList "1,2".
	        		for (int i=0; i < profileAttributes.getLength(); i++) {
	            		Node name = profileAttributes.item(i).getAttributes().getNamedItem("name");
	            		Node value = profileAttributes.item(i).getAttributes().getNamedItem("value");
	            		Node type = profileAttributes.item(i).getAttributes().getNamedItem("type");
	            		Node display = profileAttributes.item(i).getAttributes().getNamedItem("display");
	            	
	            		boolean putComma = (i != profileAttributes.getLength()-1);
	            		namesb.append(name.getNodeValue());
	            		valuesb.append(value.getNodeValue());
	            		typesb.append(type.getNodeValue());
	            		displaysb.append(display.getNodeValue());
	            		
	            		if (putComma) {
	            			namesb.append(',');
	            			valuesb.append(',');
	            			typesb.append(',');
	            			displaysb.append(',');
	            		}
	        		}
	        		papMap.put("nameList", namesb.toString());
	        		papMap.put("displayList", displaysb.toString());
	        		papMap.put("valueList", valuesb.toString());
	        		papMap.put("typeList", typesb.toString());
            	} else {
            		// For users, each non-empty name becomes its own key; a repeated name keeps
            		// the value of its last property.
            		for (int i=0; i < profileAttributes.getLength(); i++) {
	            		Node key = profileAttributes.item(i).getAttributes().getNamedItem("name");
	            		Node value = profileAttributes.item(i).getAttributes().getNamedItem("value");
	            		
	            		if ((key != null) && (!key.getNodeValue().equals(""))) {
	            			papMap.put(key.getNodeValue(), value.getNodeValue());
	            		}
            		}
            	}
	        		
	        	// Writes the whole map in one call, through a session separate from the one used
	        	// for the lookup.
	        	getDirectorySession().modifyPrincipal(principal.getID(), papMap);
            } else
            	return null;
        } catch (Exception e) {
        	// Any failure during parsing, lookup or modification is wrapped in a BizException
        	// tagged with this command's name.
        	throw new BizException(e, "XMLImportPrincipalAttributes");
        }

    	return null;
    }

    public static IDirectoryRole getDirRolebyName(String name) {
    	
        IDirectoryRole role = 
            	(IDirectoryRole) getDirectorySession().lookupPrincipalByName(name, IDirectoryPrincipal.TYPE_ROLE);
        return role;
    }
    
	public static IDirectorySession getDirectorySession()
    {
        return DirectorySystemFactory.getDirectorySystem().createSession();
    }
	
	// Resolves the principal through the lookupPrincipalByID command from the command manager
	// instead of a directory session; the cast expects that name to map to LookupPrincipalByID.
	public static IDirPrincipal lookupPrincipal(IContext context, String uid, int type) throws PortalException{
		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
		LookupPrincipalByID lookupPrincipalByID = (LookupPrincipalByID) cm.getCommand(context, "lookupPrincipalByID");
		return lookupPrincipalByID.lookupPrincipalByID(context, uid, type);
	}    
	
}
