package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

import java.util.Collections;
import java.util.Map;

/**
 * Command bean naming the resource whose properties are updated; the property values themselves
 * live in the inherited m_props map.
 */
public class UpdatePropertiesBean extends CommandBean
{
    private static final long serialVersionUID = -5364848237239942105L;
    protected IURI m_resourceURI;

    public UpdatePropertiesBean ( ) { }

    public void release ( )
    {
        super.release();
        m_resourceURI = null;
    }

    /**
     *****************************************************************************
     * Get the URI to operate on
     *****************************************************************************
     */
    public IURI getResourceURI ( ) { return m_resourceURI; }
    /**
     *****************************************************************************
     * Set the URI to operate on
     *****************************************************************************
     */
    public void setResourceURI ( IURI resourceURI )
    {
        m_resourceURI = resourceURI;
    }

    /**
     * This returns an unmodifiable map of properties for this bean.
     *
     * @return The properties.
     */
    public Map<String,Object> getProperties ( )
    {
        // Callers get a read-only view, so the map changes only through the bean; writing through
        // the returned map throws UnsupportedOperationException.
        return Collections.unmodifiableMap(m_props);
    }

    /**
     ***************************************************************************
     * We intentionally expose 'getProperties' as a bean property, so it is
     * never excluded from the property descriptors.
     ***************************************************************************
     */
    @Override
    protected boolean excludePropertyDescriptor ( String propName )
    {
        // Keeps "properties" in the descriptor list whatever the superclass rule would decide.
        if ("properties".equals( propName ))
            return( false );
        return( super.excludePropertyDescriptor( propName ) );
    }
}
