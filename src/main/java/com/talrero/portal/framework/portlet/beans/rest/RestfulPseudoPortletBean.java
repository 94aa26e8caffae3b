package com.talrero.portal.framework.portlet.beans.rest;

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
 * This portlet bean proxies another thing as its item - implements
 * IProxyThingID.
 * 
 */
public class RestfulPseudoPortletBean extends RestfulPortletBean implements IProxyThingID {
    /**
     * Standard serialization version UID.
     */
    private static final long serialVersionUID = -2373764993136876128L;
    
    /**
     * This is the name of the bean property that holds the proxied item.
     */
    public static final String PROPERTY_ITEM = "item";
    public static final String PROPERTY_LOADED = "loaded";

    protected IThingID m_proxyId = null;

    /**
     * Release all resources and caches.
     * 
     * @see RestfulPortletBean#release()
     */
    @Override
    public void release() {
        m_proxyId = null;
        super.release();
    }

    // ================================================================================
    // BEHAVIOR OVERRIDES
    // ================================================================================

    /**
     * Uses the proxied thing as the primary cache key.
     * 
     * @throws PortalException
     *             a processing error occurred.
     */
    @Override
    protected IThingID getPrimaryCacheKey() throws PortalException {
        // Caching is keyed on the proxied thing rather than on the portlet itself.
        return getProxyThingID();
    }

    /**
     * Loads the view before generating the content.
     * 
     * @exception IOException
     *                an IO error occurred.
     * @exception PortalException
     *                a processing error occurred.
     */
    @Override
    protected Reader generateContent() throws IOException, PortalException {
        loadView();
        return super.generateContent();
    }

    // ================================================================================
    // GETTERS AND SETTERS
    // ================================================================================

    /**
     * Gets the proxied thing ID, defaulting to the current resource.
     * 
     * @return The proxied thing ID, if available.
     */
    public IThingID getProxyThingID() throws PortalException {
        if (m_proxyId == null) {
            // With no proxy set, this falls back to whatever "current.resource" resolves to. The
            // result is cached until release or setProxyThingID.
            m_proxyId = (IThingID) PortalSystem.getPortalSystem().acquireURI("current.resource");
        }

        return m_proxyId;
    }

    /**
     * Sets the proxied thing ID.
     */
    public void setProxyThingID(IThingID thingID) throws PortalException {
        m_proxyId = thingID;
    }

    /**
     * Has the portlet's view been loaded.
     * 
     * @return True or false.
     */
    public boolean isLoaded() {
        return getPropertyAsBoolean(PROPERTY_LOADED, false);
    }

    /**
     * Mark the portlet's view as un/loaded.
     * 
     */
    public void setLoaded(String value) {
        setProperty(PROPERTY_LOADED, value);
    }

    /**
     * Loads the view properties of the proxied thing into this bean.
     */
    protected void loadView() throws PortalException {
        // The loaded flag is set before the view is fetched, so a failure during the fetch is not
        // retried while the flag stays set.
        if (!isLoaded()) {
            setLoaded("true");

            IThingID itemId = getProxyThingID();

            if (itemId != null) {
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                // This assumes the mechanics of the proxied item are viewable. Any other type
                // fails the cast.
                IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(itemId);

                IView view = vm.view(itemId, getPortletContext().getUserID());
                // The view's properties are merged into this bean, and they may replace values
                // already on it.
                setProperties(view.getProperties());
            }
        }
    }
}
