/*
 * Renders a tabbed view for one directory principal: a tab strip produced by the portlet.tabs
 * portlet, followed by the selected tab's portlet wrapped in a div. getContentInternal first asks
 * buildList for the tabs. buildList resolves the principal through getPrincipalURI, picks the
 * user, group or role provider list from the principal's type, and expands each alias into views
 * the current user can see. The resolved principal URI is cached in m_principalURI until release
 * clears it. The selected portlet receives that URI plus the cancel and finish URLs and is
 * rendered in edit mode.
 */
package com.talrero.portal.portlet.wm_principaltabsex;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.io.SequenceReader;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple reusable class that implements a tab layout with different portlets rendered in each tab. 
 *  
 */
public class PrincipalTabsEx extends JspPortletBean
{

	private static final long serialVersionUID = -6766350919787701982L;

	/**
	 * The default selected portlet
	 */
    public static final String PROPERTY_SELECTED = "selection";
    
    /**
     * Property read by getPrincipalURI, and also set on the selected child portlet so that it
     * works on the same principal.
     */
    public static final String PROPERTY_PRINCIPAL_URI = "principalURI";
    
    // ---------- tabs properties
    public static final String PROPERTY_LIST = "list";
    public static final String PROPERTY_PORTLET = "portlet";
    public static final String PROPERTY_VALUES = "values";
    public static final String PROPERTY_TITLES = "titles";
    public static final String PROPERTY_STYLE = "style";
    public static final String PROPERTY_LAYOUT = "layout";
    public static final String PROPERTY_SELECTION_LINKED = "selectionLinked";
    public static final String PORTLET_TABS = "portlet.tabs";
    public static final String PROPERTY_LINK = "links";
    public static final String PORTLET_PRINCIPALATTRIBUTES = "portlet.principalattributes";
    public static final String PORTLET_GROUP_MEMBERSHIP = "portlet.groupmembership";
    public static final String PORTLET_ROLE_MEMBERSHIP = "portlet.rolemembership";
    public static final String PORTLET_GROUP_MEMBERS = "portlet.groupmembers";
    
    /**
     * These markers wrap the selected portlet's output in getContentInternal, keeping it separate
     * from the tab strip's output.
     */
    protected static final String TAB_DIV_BEGIN = "<div>";
    protected static final String TAB_DIV_END = "</div>";
    
    /**
     * The cached principal URI
     */
    protected IURI m_principalURI = null;

    public static final String PROPERTY_USERATTRIBUTEPROVIDERS = "userAttributeProviders";
    public static final String PROPERTY_GROUPATTRIBUTEPROVIDERS = "groupAttributeProviders";
    public static final String PROPERTY_ROLEATTRIBUTEPROVIDERS = "roleAttributeProviders";
    /**
     * Only the value "true", compared without case, keeps the "{name}" titles template when
     * getContentInternal falls back to the first tab. Any other value, including an unset one,
     * replaces the template with this portlet's own name.
     */
    public static final String PROPERTY_SHOWCUSTOMTABS = "showCustomTabs";

    @Override
    public void release()
    {
    	// Drops the cached principal so that a released and reused bean resolves it again from its
    	// properties.
    	m_principalURI = null;
        super.release();
    }

   	/**
     * Renders the contents of the tab portlet into the tabs layout 
     */
    @Override
    protected Reader getContentInternal() throws IOException, PortalException
    {
    	String selected;
    	IThingID selectedId;

        //get list of available tabs (portlets)
        List<IView> list = buildList();
        // With no resolvable principal or no visible tab, null is returned before the selection
        // property is even read.
        if (list.isEmpty()) return null;

        selectedId = null;
        
        //the pre-selected portlet
        selected = getPropertyAsString(PROPERTY_SELECTED);
        if (selected != null)
        {		
            // decode id of selected portlet
            selected = URLEncoder.encoder().decode(selected);
            // If acquireURI yields null here, selectedId stays null and the block below falls back
            // to the first tab.
            selectedId = (IThingID)PortalSystem.getPortalSystem().acquireURI(selected);
        }
        
        // Placeholder passed as the tab titles to portlet.tabs, just as "{uri}" is passed as the
        // values. It is replaced only when defaulting to the first tab while custom tabs are off.
        String name = "{name}";
        if (selectedId == null)
        {
        	//default to the first portlet
            IView view = list.get(0);
            selectedId = (IThingID)view.getURI();
            if (!"true".equalsIgnoreCase(getShowCustomTabs())) {
        		name = getPortletThingID().getThing().getName();
        	}
        }
    	
        // build tabs list using Portlet::Tabs
        IURI tabsUri = PortalSystem.getPortalSystem().acquireURI(PORTLET_TABS);
        PortletData tabs = new PortletData(tabsUri);
        tabs.addProperty(PROPERTY_PORTLET, getPortletThingID());
        tabs.addProperty(PROPERTY_STYLE, "");
        tabs.addProperty(PROPERTY_LAYOUT, "");
        tabs.addProperty(PROPERTY_LIST, list);
        tabs.addProperty(PROPERTY_SELECTED, selectedId);
        tabs.addProperty(PROPERTY_VALUES, "{uri}");
        tabs.addProperty(PROPERTY_TITLES, name);
        tabs.addProperty(PROPERTY_SELECTION_LINKED, "false");
        
        // render the selected portlet 
        PortletData selectedPortlet = new PortletData(selectedId);

        // add link to parent to selected portlet
        selectedPortlet.addProperty(PROPERTY_PRINCIPAL_URI, getPrincipalURI());
        
        // And Add the parent portlets cancel url to child portlet
        selectedPortlet.addProperty("cancelUrl", getCancelUrl());
        
        /* Add parent portlet finishUrl to child portlet. If the child portlet is the principal attributes
         * portlet, set the finishUrl to USER_START_PAGE instead.
         * */
        String finishUrl = getFinishUrl();
        IURI acquireURI = PortalSystem.getPortalSystem().acquireURI(PRINCIPLE_ATTRIBUTE_ALIAS);
        // The comparison uses string forms. A selected id equal to the principal attributes
        // portlet's alias URI gets USER_START_PAGE as its finish URL, while every other tab
        // inherits this portlet's finish URL.
        if (acquireURI.toString().equals(selectedId.toString())) {
            finishUrl = USER_START_PAGE;
        }
        selectedPortlet.addProperty("finishUrl", finishUrl);
        
        selectedPortlet.addProperty("mode", "edit");

            
        //initialize the portlets but keep them in a clean state (no events)
        IContext ctx = getPortletContext();
        PortletHelper helper = new PortletHelper();
        IPortletBean portletBean = helper.getInitializedBean(ctx, tabs);
        IPortletControllerBean pcb = portletBean.getControllerBean();
        // Clearing happens after getInitializedBean and before both renderContent calls below, so
        // the tabs portlet renders in the clean state that initialization produced.
        pcb.clear();
        
        //render the portlets
        Reader tabsContent = helper.renderContent(ctx, tabs, false);
        Reader portletContent = helper.renderContent(ctx, selectedPortlet, false);

        //create a div containing only the rendered portlet and return it
        List<Reader> portletContentList = new ArrayList<Reader>();
        // Null renders are skipped, and the div markers are added only around real portlet output.
        // If both renders are null, the SequenceReader has nothing to read.
        if (tabsContent != null) portletContentList.add(tabsContent);
        if (portletContent != null) {
        	portletContentList.add(new StringReader(TAB_DIV_BEGIN));
        	portletContentList.add(portletContent);
        	portletContentList.add(new StringReader(TAB_DIV_END));
        }
        
        // The sequence reads the tab strip first, then the opening div, the selected portlet and
        // the closing div, e.g. TABS<div>PORTLET</div>.
        return new SequenceReader(portletContentList.iterator());
    }

    /**
     * Gets the pricnipal to which the portlets are related.
     * 
     * @return The principal
     * @throws PortalException Thrown if reference is invalid or if the portlet has been released
     */
    public IURI getPrincipalURI() throws PortalException
    {
        // Resolution runs only while the cache is empty. A null outcome is not remembered, so
        // every later call repeats the lookup.
        if (m_principalURI == null)
        {
            String uri = getPropertyAsString(PROPERTY_PRINCIPAL_URI);

            // Without a principalURI property, the portlet context's current resource is used
            // instead. If that is also null, uri keeps its empty or null value and is passed to
            // acquireURI as is.
            if (StringTools.isEmpty(uri))
            {
                IURI currentResourceURI = this.getPortletContext().getCurrentResource();

                if (currentResourceURI != null)
                {
                    uri = currentResourceURI.toString();
                }
            }

            m_principalURI = PortalSystem.getPortalSystem().acquireURI(uri);

            if (m_principalURI != null && m_principalURI instanceof IThingID)
            {
                IThingID princThingID = (IThingID) m_principalURI;

                // Ids whose type id is 2 are replaced by the context's user directory URI. Other
                // things are looked up in IDirSystem and replaced by that principal's directory
                // URI.
                if ( princThingID.getTypeID() == 2 )
                {
                    m_principalURI = this.getPortletContext().getUserDirectoryURI();
                }
                else 
                {
                    IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                    
                    IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(m_principalURI);
                    m_principalURI = dirPrincipal.getDirectoryURI();
    
                }
            }

            if ( m_principalURI != null )
            {
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IMechanics m = mm.getMechanics(m_principalURI);
                
                // The resolved URI must be handled by IPrincipalMechanics; otherwise the result
                // becomes null and buildList yields no tabs.
                if ( !( m instanceof IPrincipalMechanics ) )
                {
                    m_principalURI = null;
                }

            }

        }
        
        return m_principalURI;
    }
    
    /**
     * Builds the chained list with all the tabs that will be shown
     * 
     * @return the built tabs list
     * @throws PortalException
     */
    protected List<IView> buildList() throws PortalException
    {
    	String attributeProviders;

        // get list of available portlets
        IURI principalUri = getPrincipalURI();
        if (principalUri == null)
        {
        	return Collections.emptyList();
        }

        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup(principalUri);
        int type = principal.getType();

        List<IView> result = new ArrayList<IView>();

        attributeProviders = "";

        // Types 0, 1 and 2 select the user, group or role providers, and any other type keeps the
        // empty string. Each getter can also return null when its property is empty.
        switch (type)
        {
            // User
            case 0:
            {
                attributeProviders = getUserAttributeProviders();
        
                break;
            }
            // Group
            case 1:
            {
            
                attributeProviders = getGroupAttributeProviders();
                break;
            }
        
            // Role
            case 2:
            {
                attributeProviders = getRoleAttributeProviders();
                break;
            }
        }

        // Add tabs the user has permission to
        IThingID currentUserID = getPortletContext().getUserID();

        // ListTools turns the provider string into aliases, and each alias is expanded in list
        // order, so the tab order follows the configured order.
        List<String> attributeProviderList = ListTools.stringToList(attributeProviders);
        for(int i=0; i<attributeProviderList.size(); i++)
        {
        	String attributeProvider = attributeProviderList.get(i);

            addEntry(result, attributeProvider, currentUserID);
        }

        return result;
    }

    /**
     * Adds the view to the result list
     * 
     * @param list the result list
     * @param alias an alias of a portlet or a folder containing portlets
     * @param currentUserID the current user ID
     * @throws PortalException 
     */
    protected void addEntry(List<IView> list, String alias, IThingID currentUserID) throws PortalException
    {
    	IURI uri;

        // An alias that does not resolve to an IThingID adds nothing.
        uri = PortalSystem.getPortalSystem().acquireURI(alias);
        if (uri instanceof IThingID)
        {
        	IThingID thingID = (IThingID)uri;
        	
        	// For type id 2, the mechanics is cast to IContainerMechanics, and each listed child
        	// is passed on to addEntry in child order.
        	if (thingID.getTypeID() == 2 )
        	{
        		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class) ;
        		IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(thingID);
        		IThingIDList childList = cm.listChildren(thingID);
        		for (int i=0; i<childList.size();i++) {
        			addEntry(list, childList.getThingID(i), currentUserID);
        		}
        	}
        	else {
        		// Any other id goes straight to the permission check in the IThingID overload.
        		addEntry(list, thingID, currentUserID);
        	}
        }
    }
    
    /**
     * Adds the view to the result list if the current user can view it
     */
    protected void addEntry(List<IView> list, IThingID id, IThingID currentUserID) throws PortalException 
    {
    	IViewableMechanics viewableMechanics;
    	IMechanicsManager mm;
    	IView view;

        // A null id adds nothing.
        if (id == null) return;

        mm = PortalSystem.getComponentProvider(IMechanicsManager.class) ;

        //check available portlets for access rights
        viewableMechanics = (IViewableMechanics)mm.getMechanics(id);

        // Views the current user may not see are silently left out, so the tab list can be shorter
        // than the configured aliases, or even empty.
        if (!viewableMechanics.canView(id, currentUserID, null)) return;
        
        view = viewableMechanics.view(id);

        list.add(view);
    }

    /**
     * Stores the user provider list as a property; buildList reads it back through the getter when
     * the principal's type is 0.
     */
    public void setUserAttributeProviders(String value)
    {
        setProperty(PROPERTY_USERATTRIBUTEPROVIDERS, value);
    }

    public String getUserAttributeProviders() throws PortalException
    {
        // Empty values are normalized to null, so callers see either null or a non-empty string.
        // The group, role and showCustomTabs getters below follow the same rule.
        String strValue = getPropertyAsString(PROPERTY_USERATTRIBUTEPROVIDERS, null);

        if (StringTools.isEmpty(strValue))
        {
            return null;
        }

        return strValue;
    }

    public void setGroupAttributeProviders(String value)
    {
        setProperty(PROPERTY_GROUPATTRIBUTEPROVIDERS, value);
    }

    public String getGroupAttributeProviders() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_GROUPATTRIBUTEPROVIDERS, null);

        if (StringTools.isEmpty(strValue))
        {
            return null;
        }

        return strValue;
    }

    public void setRoleAttributeProviders(String value)
    {
        setProperty(PROPERTY_ROLEATTRIBUTEPROVIDERS, value);
    }

    public String getRoleAttributeProviders() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_ROLEATTRIBUTEPROVIDERS, null);

        if (StringTools.isEmpty(strValue))
        {
            return null;
        }

        return strValue;
    }
    
    public void setShowCustomTabs(String value)
    {
        setProperty(PROPERTY_SHOWCUSTOMTABS, value);
    }

    public String getShowCustomTabs() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_SHOWCUSTOMTABS, null);

        if (StringTools.isEmpty(strValue))
        {
            return null;
        }

        return strValue;
    }
    
    /**
     * Alias of the current user's start page
     */
	public static final String USER_START_PAGE = "/user.current.start.page";

    /**
     * Alias of the principal attributes portlet
     */
    public static final String PRINCIPLE_ATTRIBUTE_ALIAS = "portlet.principalattributes";

}
