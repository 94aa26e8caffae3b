/*
 * Keeps only the item ID as serialized state; the URI and view are transient caches, rebuilt
 * lazily from the ID after deserialization or after setItemID clears them. getValue goes through
 * getView, which goes through getURI, and every portal failure on that path is rethrown unchecked
 * as ContentProviderException.
 */
package com.talrero.caf.faces.data.portal;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;

/**
 * A portal item (thing) for use in faces pages: its ID and, loaded on demand, the properties of
 * its view.
 */
public class PortalItemModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected String m_itemID;
    protected transient IURI m_uri;
    protected transient IView m_view;

    public PortalItemModel()
    {
    }

    public PortalItemModel(IURI uri)
    {
        m_uri = uri;
        // The ID is the URI's text form, so getURI can resolve it again later.
        m_itemID = uri != null ? uri.toString() : null;
    }

    public String getItemID()
    {
        return m_itemID;
    }

    public void setItemID(String itemID)
    {
        m_itemID = itemID;
        // Dropped so the next read resolves the new ID instead of showing the old item's view.
        m_uri = null;
        m_view = null;
    }

    public IURI getURI()
    {
        // A null result from acquireURI is not cached, so each later call retries the lookup.
        if (m_uri == null && m_itemID != null)
            m_uri = getURI(m_itemID);
        return m_uri;
    }

    /**
     * The value of a property of the item's view; "URI" gives the item's URI.
     */
    public Object getValue(String name)
    {
        if ("URI".equals(name))
            return getURI();
        IView view = getView();
        if (view == null)
            return null;
        try
        {
            return view.getProperty(name);
        }
        catch (PortalException e)
        {
            throw new ContentProviderException(e);
        }
    }

    protected IView getView()
    {
        if (m_view == null)
        {
            IURI uri = getURI();
            if (uri == null)
                return null;
            try
            {
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                // Mechanics for this URI that are not IViewableMechanics make this cast throw
                // ClassCastException.
                IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(uri);
                m_view = vm.view(uri);
            }
            catch (PortalException e)
            {
                throw new ContentProviderException(e);
            }
        }
        return m_view;
    }

    /**
     * Resolves an ID, alias or URI text to the portal URI; null when nothing matches.
     */
    public static IURI getURI(String id)
    {
        if (id == null)
            return null;
        try
        {
            return PortalSystem.getPortalSystem().acquireURI(id);
        }
        catch (PortalException e)
        {
            throw new ContentProviderException(e);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality is by item ID only, regardless of subclass, so a container model and an item
        // model with the same ID are equal; a model without an ID equals nothing.
        return obj instanceof PortalItemModel && m_itemID != null && m_itemID.equals(((PortalItemModel)obj).m_itemID);
    }

    @Override
    public int hashCode()
    {
        return m_itemID != null ? m_itemID.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        // Gives the text "null" when no ID is set.
        return String.valueOf(m_itemID);
    }
}
