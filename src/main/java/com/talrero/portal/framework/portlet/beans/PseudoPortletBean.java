package com.talrero.portal.framework.portlet.beans;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IProxyThingID;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.io.Reader;

/**
 * Portlet bean that proxies an item and takes over the properties of the
 * item's primary view.
 */

public class PseudoPortletBean extends CachableListViewPortletBean implements IProxyThingID
{
    private static final long serialVersionUID = 4113354311071778955L;
    public static final String PROPERTY_ITEM = "item";
    public static final String PROPERTY_LOADED = "loaded";

    protected IThingID              m_itemId = null;

    @Override
    public String getListViewTargetURI()
    {
        String uri = getItem();

        // An empty item falls back to "current.resource", so the bean proxies the current
        // resource.
        if ( "".equals(uri) )
            uri = "current.resource";

        return uri;
    };


    @Override
    protected Reader generateContent() throws IOException, PortalException
    {
        // The view's properties must be merged in before the parent renders, or the first render
        // would lack them.
        loadView();
        return ( super.generateContent() );
    }

    @Override
    public void release()
    {
        // Clearing the cached id makes a reused bean acquire its item again from the current item
        // property.
        m_itemId = null;
        super.release();
    }


    /**
     * Get URI of portlet item
     *
     * @return String relative uri of portlet item
     */
    public String getItem()
    {
        return ( getPropertyAsString(PROPERTY_ITEM, "") );
    }

    /** Sets URI of portlet item
     *
     * @param value String relative uri of portlet item
     */
    public void setItem(String value)
    {
        setProperty(PROPERTY_ITEM, value);
    }

    //-----------------------------------
    // IProxyThing interface methods
    //-----------------------------------

    @Override
    public IThingID getProxyThingID() throws PortalException
    {
        return ( getItemThingID() );
    }

    @Override
    public void setProxyThingID(IThingID thingID)
            throws PortalException
    {
        // Stores the thing id itself under the same property that getItem reads as a string.
        setProperty(PROPERTY_ITEM, thingID);
    }

    /** Whether view data has been loaded
     *
     * @return boolean true, if view data has been loaded
     */
    public boolean isLoaded()
    {
        return ( getPropertyAsBoolean(PROPERTY_LOADED, false) );
    }

    /** Sets whether view data has been loaded
     *
     * @param value String 
     */
    public void setLoaded(String value)
    {
        setProperty(PROPERTY_LOADED, value);
    }

    //-----------------------------------
    // Helper methods
    //-----------------------------------
    // Load primary view of item. This works only for item having a view
    protected void loadView()
            throws PortalException
    {
        if ( !isLoaded() )
        {
            // The flag is set before loading, so re-entry does not load again. It stays set even
            // if loading throws.
            setLoaded("true"); // Make sure looping does not occur (just in case)
            IThingID itemId = getItemThingID();

            if ( itemId != null )
            {
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                // The cast requires the item's mechanics to be viewable.
                IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(itemId);

                IView view = vm.view(itemId, getPortletContext().getUserID());
                // Properties of the primary view are copied onto this bean.
                setProperties(view.getProperties());
            }
        }
    }

    // Get item's thing id, acquired once from the list view target URI
    protected IThingID getItemThingID()
            throws PortalException
    {
        // Acquired once and cached until release(). Later changes to the item property do not
        // change the cached id.
        if ( m_itemId == null )
            m_itemId = (IThingID)PortalSystem.getPortalSystem().acquireURI(getListViewTargetURI());

        return m_itemId;
    }
}
