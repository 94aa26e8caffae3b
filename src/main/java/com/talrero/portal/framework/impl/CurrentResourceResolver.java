/*
 * Resolves alias URIs for the portal. setCurrentResource keeps the resource being handled in
 * ThreadUtil's TLS under "current.resource". acquireURI turns the "current.resource" aliases into
 * that resource or one of its ancestors, and turns "user." aliases into values for the user found
 * in the current request's context: the user ID, owned folders, the profile principal's URI or a
 * start page. The start page comes from the user's own setting, then from a rule result, then from
 * the root "/".
 */
package com.talrero.portal.framework.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.ICurrentResourceResolver;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.IURIResolver;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ThreadUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Published under both resolver interfaces with name "currentResource" and service ranking 50, and
 * activated immediately rather than on first lookup.
 */
@Component(
        service = { ICurrentResourceResolver.class, IURIResolver.class }, 
        property = { "name:String=currentResource", "category:String=default", "service.ranking:Integer=50" },
        immediate = true)
public class CurrentResourceResolver implements ICurrentResourceResolver {

    private Logger logger = LoggerFactory.getLogger(getClass());
    
    // Alias resolved through PortalSystem to the folder passed as rule storage when start page
    // rules are evaluated.
    protected static final String START_PAGE_RULE_FOLDER_ALIAS = "startpage.rule.folder";
    protected static final String RULE_XTYPE = "wm_xt_portalrules";
    protected static final String USER_ALIAS_PREFIX = "user.";

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        if (logger.isInfoEnabled()) logger.info("Activating service");
    }

    @Deactivate
    protected void deactivate()
    {
        if (logger.isInfoEnabled()) logger.info("Deactivating service");
    }

    
    public IURI getCurrentResource() throws PortalException
    {
        return (IURI)ThreadUtil.getTLS("current.resource");
    }

    // Passing null removes the entry, so getCurrentResource on this thread returns null afterwards
    // and the plain "current.resource" alias falls back to the root.
    public void setCurrentResource(IURI ID)
    {
        if (ID == null)
        {
            ThreadUtil.removeTLS("current.resource");
        }
        else
        {
            ThreadUtil.putTLS("current.resource", ID);
        }
    }
    
    // A request attribute "current.resource.ancestor.<steps>" takes precedence and is never
    // written back. Otherwise, if the current resource is an IThingID, parents are followed steps
    // times (steps 2 gives the grandparent). The walk stops with null at the top, steps of 0 or
    // less return the current resource, and a current resource that is not an IThingID yields
    // null.
    protected IURI getCurrentResourceAncestor(int steps) throws PortalException
    {
        HttpServletRequest request = PortalServlet.getCurrentRequest();
        IURI ancestor = (IURI)request.getAttribute("current.resource.ancestor." + steps);
        if (ancestor == null)
        {
            IURI current = getCurrentResource();
            if (current instanceof IThingID)
            {
                IThingID ID = (IThingID)current;
                for (int i = 0; i < steps && ID != null; i++)
                {
                    ID = ID.getThing().getParentID();
                }
                ancestor = ID;
            }
        }
        return ancestor;
    }
    
    protected IURI getUserStartPage(IThingID userID) throws PortalException
    {
        IUser user = (IUser)userID.getThing();
        IThingID startPageID = user.getStartPageID();
        if (startPageID == null)
        {
            startPageID = getStartPageRuleForUser(userID);
            if (startPageID == null)
            {
                startPageID = (IThingID)PortalSystem.getPortalSystem().acquireURI("/");
            }
        }
        return startPageID;
    }
    
    protected IThingID getStartPageRuleStorage() throws PortalException
    {
        IURI uri = PortalSystem.getPortalSystem().acquireURI(START_PAGE_RULE_FOLDER_ALIAS);
        return (IThingID)uri;
    }
    
    // Returns null when the mechanics registered for RULE_XTYPE are not rule mechanics, which
    // makes getUserStartPage fall back to the root.
    protected IThingID getStartPageRuleForUser(IThingID userID) throws PortalException
    {
        IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IMechanics mechanics = mechanicsManager.getMechanics(RULE_XTYPE);
        if (mechanics instanceof IRuleMechanics)
        {
            return ((IRuleMechanics)mechanics).getRuleResultForUser(getStartPageRuleStorage(), userID);
        }
        return null;
    }
    
    
    public IURI acquireURI(String uri) throws PortalException
    {
        if (uri == null) return null;
        // Only one leading slash is removed, so "/current.resource" and "current.resource" resolve
        // alike.
        if (uri.startsWith("/")) uri = uri.substring(1);
        if (uri.startsWith("current.resource"))
        {
            // For the exact alias, an unset current resource resolves to the root instead of null.
            if (uri.length() == "current.resource".length())
            {
                IURI currentResource = getCurrentResource();
                if (currentResource == null)
                {
                    currentResource = PortalSystem.getPortalSystem().acquireURI("/");
                }
                return currentResource;
            }
            else if (uri.equals("current.resource.parent"))
            {
                // Step 1 also honors a "current.resource.ancestor.1" request attribute, and unlike
                // numbered ancestors this alias falls back to the root when no parent is found.
                IURI currentResourceParent = getCurrentResourceAncestor(1);
                if (currentResourceParent == null)
                {
                    currentResourceParent = PortalSystem.getPortalSystem().acquireURI("/");
                }
                return currentResourceParent;
            }
            else
            {
                try
                {
                    // The text after the ancestor prefix's length is the step count, e.g.
                    // "current.resource.ancestor.3" gives 3; a non-numeric tail is swallowed and
                    // the method ends with null.
                    int steps = Integer.parseInt(uri.substring("current.resource.ancestor.".length()));
                    return getCurrentResourceAncestor(steps);
                }
                catch (NumberFormatException e)
                {
                    // not an ancestor alias
                }
            }
        }
        else if (uri.startsWith(USER_ALIAS_PREFIX))
        {
            // User aliases depend on the current request's context; the user object is loaded even
            // for "user.current", which needs only the ID.
            IContext context = ContextFactory.acquireContext(PortalServlet.getCurrentRequest());
            IThingID userID = context.getUserID();
            IUser user = (IUser)userID.getThing();
            if ("user.current".equals(uri))
            {
                return userID;
            }
            else if ("user.current.root".equals(uri))
            {
                // The folder aliases differ only in the index passed to getOwnedFolderID: root 1,
                // home 2, favorites 3, saved searches 4.
                return user.getOwnedFolderID(1);
            }
            else if ("user.current.home".equals(uri))
            {
                return user.getOwnedFolderID(2);
            }
            else if ("user.current.favorites".equals(uri))
            {
                return user.getOwnedFolderID(3);
            }
            else if ("user.current.start.page".equals(uri))
            {
                return getUserStartPage(userID);
            }
            else if ("user.current.saved.searches".equals(uri))
            {
                return user.getOwnedFolderID(4);
            }
            else if ("user.current.profile".equals(uri))
            {
                IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                // The user ID is looked up as a directory URI, and the returned value is the
                // principal's own URI, not the user ID.
                IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup((IURI)userID);
                return dirPrincipal.getURI();
            }
        }
        // Unrecognized aliases in either family, and any other string, resolve to null.
        return null;
    }

	// Namespace lookups always yield null here, whatever the flag.
	public IURI acquireURI(String namespaceURI, boolean bSystemDefaultIfNone)
			throws PortalException {
		return null;
	}
}
