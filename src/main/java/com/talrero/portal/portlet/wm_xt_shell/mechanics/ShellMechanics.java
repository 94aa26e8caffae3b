package com.talrero.portal.portlet.wm_xt_shell.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.mech.themes.IShellMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IRule;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under the name and category "wm_xt_shell", which matches XTYPE_SHELL.
 */
@Component(service={IBasicMechanics.class,IMechanics.class},
		   immediate=true,
		   property={"name:String=wm_xt_shell","category:String=wm_xt_shell"}
		  )
public class ShellMechanics extends BasicMechanics implements IShellMechanics
{
	public static final String XTYPE_SHELL = "wm_xt_shell";
	public static final String FOLDER_INSTALL_SHELLS = "folder.install.pdp";
	public static final String FILE_SHELL_DEPLOY = "WEB-INF/tlds/widget.tldx";
	public static final String FILE_XML_IMPORT = "WEB-INF/config/xmlImport.xml";
	public static final String EXTENSION_SHELL = ".pdp";
	
	@Override
	@Activate
	protected void activate(Map<String, Object> configMap) throws InitializationException {
		super.activate(configMap);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	private Logger logger = LoggerFactory.getLogger(ShellMechanics.class);
	
   /**
    * Updates the properties of the given shell.
    * Custom Validation: Sanitizes the HTML Head partial HTML to prevent
    * malicious content or page enhancements.
    * 
    * @param itemId the shell id
    * @param userId the user doing the action
    * @param properties map of item properties
    * @param locale the locale of the user doing the update
    * @throws PortalException any error that occurs
    */
   @Override
   public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map properties, Locale locale) throws PortalException {
   	// Copy first so the sanitised and aliased values never write into the caller's map. This also
   	// lets the caller pass a map that cannot be changed.
   	properties = new HashMap(properties);
   	
   	// sanitize the html_head
   	if (properties.containsKey("head_html")) {
   		String raw = (String)properties.get("head_html");
			try {
				// clean disallowed tags from the partial html head content
				HeadSafeHTMLSerializer ser = new HeadSafeHTMLSerializer();
				// The stored value is the cleaned, trimmed HTML, never the raw input. If
				// sanitising throws, nothing is saved, because the exception is raised before
				// super.updateProperties runs.
				String cleaned = ser.processHTML(raw).trim();
				if (ser.getSkippedTags() > 0) {
					logger.warn("One or more dis-allowed tags were removed from the shell html_head value for: "+itemId.toString());
				}
				properties.put("head_html", cleaned);
			} catch (Exception e) {
				throw PortalException.reuseOrWrapException(e);
			}
   	}
   	
   	// replace canonical uri properties with aliases
   	replaceWithAlias(itemId, properties, "parent");
    // These keys must match the shell's link preference names in Xt_shellDescriptorResources:
    // parent, head, foot, left, right and titlebar.
    replaceWithAlias(itemId, properties, "head");
    replaceWithAlias(itemId, properties, "foot");
    replaceWithAlias(itemId, properties, "left");
    replaceWithAlias(itemId, properties, "right");
    replaceWithAlias(itemId, properties, "titlebar");
    
    return super.updateProperties(itemId, userId, properties, locale);
   }
   /**
    * If the given canonical uri property in the shell is linked, put an alias version
    * (take the longest alias available) as the property value.
    * 
    * @param itemId the shell item
    * @param properties the item's properties
    * @param property the property value to try and replace
    * @throws PortalException error
    */
   protected void replaceWithAlias(IThingID itemId, Map<String,Object> properties, String property)
   throws PortalException
   {
   	Object o = properties.get(property);
   	if (o != null) {
	   	// The value may be an IThingID or a URI string. Any other type, or a string that does not
	   	// resolve to an IThingID, is left as it is.
	   	IThingID oId = o instanceof IThingID ? (IThingID)o : null;
	   	if (o instanceof String) {
	   		IURI oURI = PortalSystem.getPortalSystem().acquireURI((String)o);
	   		if (oURI instanceof IThingID) {
	   			oId = (IThingID)oURI;
	   		}
	   	}
	   	
	   	if (oId != null) {
	   		// lookup the aliases
	   		IAliasMechanics am = (IAliasMechanics)getManager().getMechanics("alias");
		   	Collection<IAliasKey> aliases = am.lookupAliasKeys(oId);
		   	if (aliases != null && !aliases.isEmpty()) {
		   		String bestAlias = "";
		   		for (Iterator<IAliasKey> i=aliases.iterator(); i.hasNext(); ) {
		   			IAliasKey ak = i.next();
		   			String value = ak.getKeyName();
		   			// The longest alias key name wins. When names tie on length, the first one
		   			// from the iterator is kept. Null names are skipped, and because bestAlias
		   			// starts as "", an all-null collection stores "".
		   			if (value != null && value.length() > bestAlias.length()) {
		   				bestAlias = value;
		   			}
		   		}
		   		
		   		// The canonical URI or IThingID is overwritten with an alias string only when at
		   		// least one alias exists. Otherwise the original value is kept.
		   		properties.put(property, bestAlias);
		   	}
	   	}
   	}
   }

   /**
    * Gets the canonical uri for an active shell; a folder is resolved to
    * the portlet of the same name.
    * 
    * @param shell shell uri
    * @return the canonical uri, or null if not applicable
    */
   public IURI getCanonicalURI(IURI shell)
   throws PortalException
   {
      IThingID shellId = (IThingID)shell;
      // state 1: active
      if (shellId != null && shellId.getThing() != null && shellId.getThing().getState() == 1) {
      	// Shells can only be identified by comparing xtype ids, which are looked up by name each
      	// call.
      	int shellXTypeID = shellId.getMetaContext().getXTypeService().getXTypeID(XTYPE_SHELL);
         if (shellId.getXTypeID() == shellXTypeID) {
            return shellId;
         } else if (shellId.getTypeID() == 50) {  // its a folder,
         	// lookup portlet by the name in the portal system locale
         	String xtypeName = shellId.getThing().getName(PortalSystem.getComponentProvider(IGlobalProvider.class).getPortalSystemLocale().getLanguage());
         	String shellTypeUri = "portlet/"+xtypeName;
         	shellId = (IThingID)PortalSystem.getPortalSystem().acquireURI(shellTypeUri);
             
         } else if (shellId.getMetaContext().getXTypeService().getXType(shellId.getXTypeID()) == null) {	// type object
            return null;     // not an applicable type
         }
         return shellId;
      }

      return null;   // not found

   }
    
   /**
    * Gets a layout in the defined shell by processing the inheritence tree
    * and finding the deepest available version of the requested layout.
    * 
    * @param shell the shell uri
    * @param name the layout name to use
    * @throws PortalException get errors
    */
   public String getShellLayout(IURI shell, String name)
   throws PortalException
   {
   	// The list records the shells visited so far in this lookup and is shared across the
   	// recursion.
   	return _getShellLayout(shell, name, new ArrayList(8));
   }
   
   
   /**
    * Helper method for {@link #getShellLayout(IURI,String)};
    * 
    * @param shell
    * @param name
    * @param loopback
    * @return layout location from the shell if found, null if default should be used
    * @throws PortalException
    */
   private String _getShellLayout(IURI shell, String name, List<IURI> loopback)
   throws PortalException
   {
   	// make sure there is no cyclical relationship
   	for (int i=0; i < loopback.size(); i++) {
   		// Cycle guard: a shell already visited in this chain ends the walk with null, so the
   		// caller falls back to the default layout instead of recursing forever. For example, A → B
   		// → A stops at the second A. Equality uses IURI.equals, so two URIs naming the same shell
   		// in different forms are not treated as a repeat.
   		if (shell.equals(loopback.get(i))) {
   			return null;
   		}
   	}
   	loopback.add(shell);
   	
      // get the view for the shell
      IViewableMechanics vm = (IViewableMechanics)getManager().getMechanics(shell);
      IView view = vm.view(shell);

      // check if the requested layout is defined in this shell;
      // null or "" means it is looked up in the parent
      String layout = (String)view.getProperty(name);
      if (layout != null && layout.length() > 0) {
      	// Only relative ".jsp" names are resolved against the shell's own resources. Values
      	// starting with '/' and values with any other suffix are returned unchanged.
      	if (layout.charAt(0) != '/' && layout.endsWith(".jsp")) {
      		IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
      		layout = pp.getResourceLocation(shell, layout, true);
      	}	
      	return layout;
      }

      // look for the shell parent context to see if its defined there
      IURI parentUri = null;
      String parent = (String)view.getProperty("parent");
      if (parent != null && parent.length() > 0) {
      	parentUri = getCanonicalURI(PortalSystem.getPortalSystem().acquireURI(parent));
      	// check if circularity is occurring
          if (view.getURI().equals(parentUri)) {
          	parentUri = null;
          }
      }
      
      // if there is no parent, then the parent is the base shell
      if (parentUri == null) {
      	// Every shell with no usable parent inherits from "shell.base". When the base shell itself
      	// lacks the layout, its parent also resolves to "shell.base", and the loopback check then
      	// stops the walk.
      	parent = "shell.base";
      	parentUri = getCanonicalURI(PortalSystem.getPortalSystem().acquireURI(parent));
      }

      return _getShellLayout(parentUri, name, loopback);
   }

	@Override
	public IURI getCurrentShellURI(IContext ctx) throws PortalException {
		// Resolution order is: the cached "shell.current" at scope 0, then the "shell" or
		// "outerLayout" override, then "shell.current" at scope 1, then the user's shell rule,
		// then "shell.default", and finally "shell.base".
		IURI shell = (IURI)ctx.getAttribute("shell.current", IContext.SCOPE_REQUEST);
		if (shell == null) {	
			// check if shell has been overriden 
			String name = (String)ctx.getAttribute("shell", IContext.SCOPE_REQUEST);
			if (name == null || name.length() < 1) {	
				name = (String)ctx.getAttribute("outerLayout", IContext.SCOPE_REQUEST);
			}

			// check if the attribute is set and valid; if so then find the shell to use for the given uri
			if (name != null && name.length() > 0) {
				shell = getCanonicalURI(PortalSystem.getPortalSystem().acquireURI(name));
			}
		}

		if (shell == null)
			shell = getCanonicalURI((IURI)ctx.getAttribute("shell.current",IContext.SCOPE_SESSION));

		// use the rule-defined or default shell if we dont have a shell yet
		if (shell == null) {
			// check if any shell rule is defined for the user
			IMechanics m = getManager().getMechanics("wm_xt_portalrules");
			// Rules apply only when the "wm_xt_portalrules" mechanics exists and implements
			// IRuleMechanics. Otherwise this step is skipped.
			if( m instanceof IRuleMechanics ) {
				IRuleMechanics rulesMech = (IRuleMechanics)m ;
				IThingID ruleID = rulesMech.getRuleForUser( (IThingID)PortalSystem.getPortalSystem().acquireURI("shell.rule.folder"), ctx.getUserID());
				if( ruleID != null ) {
					IRule rule = (IRule)ruleID.getThing();
					
					String targetURI = rule.getTargetURI() ;
					// A rule with an empty target falls through to "shell.default".
					if( !StringTools.isEmpty(targetURI)) {
						shell = getCanonicalURI(PortalSystem.getPortalSystem().acquireURI(targetURI));
					}
				}
			}
			if(shell == null) {
				shell = getCanonicalURI(PortalSystem.getPortalSystem().acquireURI("shell.default"));
			}
		}

		// last resort; use the shell base if we dont have a shell yet
		if (shell == null) {
		   shell = getCanonicalURI(PortalSystem.getPortalSystem().acquireURI("shell.base"));
		}

		boolean loginSession = ctx.isLoginSession();

		// save the shell for later
		if (shell != null && !loginSession) {
		   ctx.setAttribute("shell.current", shell, IContext.SCOPE_REQUEST);
		}
		return shell;
	}
   
   @Override
   public String  getCurrentShellLayout(IContext ctx, String name) throws PortalException {
      return getShellLayout(getCurrentShellURI(ctx),name);
   }
}
