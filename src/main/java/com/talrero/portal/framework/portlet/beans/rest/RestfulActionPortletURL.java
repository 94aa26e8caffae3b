package com.talrero.portal.framework.portlet.beans.rest;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.io.StringBufferWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

/**
 * An action URL for a portlet.
 *
 * @see javax.portlet.PortletURL
 */
public class RestfulActionPortletURL
    implements PortletURL, IPooledObject<PortletURL>, Cloneable
{
    /**
     * The object pool for this object.
     */
    private IObjectPool<PortletURL> m_pool = null;

    /**
     * The return URL.
     */
    protected String m_url = null;

    /**
     * The URN URI of the portlet.
     */
    protected IURI m_portlet = null;

    /**
     * The parameters to include in the URL.
     * <p>
     * { name, String, [ value, String ] }
     */
    protected Map<String, String[]> m_parameters = null;

    /**
     * The completed URL.
     */
    protected String m_result = null;

    /**
     * Creates a new instance.
     */
    public RestfulActionPortletURL()
    {
        m_parameters = new HashMap<String, String[]>( 16 );
    }

    /**
     * Creates a new instance.
     *
     * @param url the URL to return to.
     * @param portletUri the uri of the portlet.
     * @throws PortalException if the URI is not a portlet URI.
     */
    public RestfulActionPortletURL( String url,
                                    IURI portletUri )
        throws PortalException
    {
        this();
        initialize( url, portletUri );
    }

    /**
     * Window state changes are not supported.
     *
     * @param windowState the window state.
     * @throws WindowStateException if the window state is not allowed.
     */
    public void setWindowState( WindowState windowState )
        throws WindowStateException
    {
        // Throws UnsupportedOperationException, not the declared checked exception.
        throw new UnsupportedOperationException();
    }


    /**
     * Portlet mode changes are not supported.
     *
     * @param portletMode the portlet mode.
     * @throws PortletModeException if the portlet mode is not allowed.
     */
    public void setPortletMode( PortletMode portletMode )
        throws PortletModeException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets a parameter.
     *
     * @param name the name of the parameter.
     * @param value the value of the parameter.
     * @throws IllegalArgumentException if the name or value is <code>null</code>.
     */
    public void setParameter( String name, String value )
    {
        if( name == null )
        {
            throw new IllegalArgumentException( "parameter name cannot be null" );
        }
        if( value == null )
        {
            throw new IllegalArgumentException( "parameter value cannot be null" );
        }

        // The single value is wrapped in a one-element array to match the map's value type.
        m_parameters.put( name, new String[]{ value } );
        m_result = null;
    }

    /**
     * Sets a parameter.
     *
     * @param name the name of the parameter.
     * @param values the value of the parameter.
     * @throws IllegalArgumentException if the name, value or one of the values is <code>null</code>.
     */
    public void setParameter( String name, String[] values )
    {
        if( name == null )
        {
            throw new IllegalArgumentException( "parameter name cannot be null" );
        }
        if( values == null )
        {
            throw new IllegalArgumentException( "parameter value cannot be null" );
        }
        // Every element is checked before the put, so a rejected array leaves the existing
        // parameters unchanged.
        for( int i = 0; i<values.length; i++ )
        {
            if( values[i] == null )
            {
                // The {0} placeholder is never filled in, so the message does not contain the
                // index.
                throw new IllegalArgumentException( "parameter value at index {0} cannot be null" );
            }
        }

        m_parameters.put( name, values );
        m_result = null;
    }

    /**
     * Sets a map of parameters for this URL.
     *
     * @param map String -> String[] map.
     * @throws IllegalArgumentException if the map is null.
     */
    public void setParameters( Map map )
    {
        if( map == null )
        {
            throw new IllegalArgumentException( "map cannot be null" );
        }

        // Existing parameters are replaced, not merged; the map's entries are copied in unchecked,
        // so null names or values can get in, and toString allows for that.
        m_parameters.clear();
        m_parameters.putAll( map );
        m_result = null;
    }

    /**
     * Securing the URL is not supported.
     *
     * @param secure whether the URL should be secure.
     * @throws PortletSecurityException if the URL should not be turned secure.
     */
    public void setSecure( boolean secure )
        throws PortletSecurityException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the string representation of this URL, including the context
     * path, the portlet URI, the encoded parameters and the return URL.
     */
    public String toString()
    {
        if( m_result == null )
        {
            try
            {
                URLEncoder urlencoder = URLEncoder.encoder();
                IClusterProvider cp =
                    PortalSystem.getComponentProvider( IClusterProvider.class );
                String servletPath = cp.getContextPath();
                String portletUri = m_portlet.toString();

                // The capacity is only an estimate at 32 characters per parameter; the buffer
                // grows if needed.
                StringBuffer b = new StringBuffer(
                    m_url.length() + servletPath.length() + portletUri.length() +
                    m_parameters.size() * 32 );
                // The writer appends to b, so encoded text and plain appends land in the same
                // buffer in order.
                StringBufferWriter bw = new StringBufferWriter( b );
                b.append( servletPath );
                b.append( portletUri );
                // The first parameter starts the query part
                char separator = '?';
                if( !m_parameters.isEmpty() )
                {
                    Iterator<Map.Entry<String, String[]>> i =
                        m_parameters.entrySet().iterator();
                    while( i.hasNext() )
                    {
                        Map.Entry<String, String[]> entry = i.next();
                        final String name = entry.getKey();
                        final String[] values = entry.getValue();
                        // Entries with a null or empty name are skipped and do not use up the '?'
                        // separator.
                        if( name != null && name.length() > 0 )
                        {
                            b.append( separator );
                            separator = '&';
                            urlencoder.encode( name, bw );
                            b.append( '=' );
                            if( values != null && values.length > 0 )
                            {
                                urlencoder.encode( values[0], bw );
                                // Repeated values are written as repeated name=value pairs, e.g.
                                // a={"1","2"} becomes a=1&a=2.
                                for( int j=1; j<values.length; j++ )
                                {
                                    b.append( '&' );
                                    urlencoder.encode( name, bw );
                                    b.append( '=' );
                                    urlencoder.encode( values[j], bw );
                                }
                            }
                        }
                    }
                }

                // m_url is already encoded in initialize, so it is appended without encoding;
                // returnUrl always comes last.
                if( m_url != null && m_url.length() > 0 )
                {
                    b.append( separator );
                    b.append( "returnUrl=" );
                    b.append( m_url );
                }

                m_result = b.toString();
            }
            catch( IOException e )
            {
                // Ignored. This should never happen
            }
        }

        return m_result;
    }

    /**
     * Sets this object up for re-use.
     */
    public void release()
    {
        m_url = null;
        m_portlet = null;
        // Cleared in place because the map instance is reused when the object returns to its pool.
        m_parameters.clear();
        m_result = null;
    }

    /**
     * Gets the pool that manages this object.
     *
     * @return the pool that manages this object or <code>null</code> if it is
     *  not pooled.
     */
    public IObjectPool<PortletURL> getPool()
    {
        return m_pool;
    }

    /**
     * Sets the pool that manages this object.
     *
     * @param pool the pool or <code>null</code> if this object is not pooled.
     */
    public void setPool( IObjectPool<PortletURL> pool )
    {
        m_pool = pool;
    }

    /**
     * Clones this object.
     *
     * @return the new copy of this object.
     * @throws CloneNotSupportedException if the copy cannot be made.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        // Do we want to use an object from the pool?
        RestfulActionPortletURL clone = null;
        // A pooled original gives a pooled clone taken from the same pool.
        if( m_pool != null )
        {
            // YES!
            clone = (RestfulActionPortletURL)m_pool.checkOut();
        }
        else
        {
            // NO!
            clone = new RestfulActionPortletURL();
        }

        // Copy the URLs contents.
        clone.m_url = m_url;
        clone.m_portlet = m_portlet;
        // The map is copied so parameter changes on the clone do not reach the original, but the
        // value arrays are shared.
        clone.m_parameters = new HashMap<String, String[]>( m_parameters );

        // The cached result is copied as well, since it still matches the copied state.
        clone.m_result = m_result;

        return clone;
    }

    /**
     * Initializes this object for use.
     *
     * @param url the URL to return to.
     * @param portletUrn the URN of the portlet.
     * @throws PortalException if the URI is not a portlet URI.
     */
    public void initialize( String url,
                            IURI portletUrn )
        throws PortalException
    {
        // Any state from earlier pooled use is cleared before the new values are set.
        release();
        m_portlet = portletUrn;
        if( url == null
            || url.length() < 1 )
        {
            // A null or empty return URL is stored as "", which toString omits.
            m_url = "";
        }
        else
        {
            // The return URL is encoded once here so it can sit as one parameter value in the
            // query.
            m_url = URLEncoder.encoder().encode( url );
        }
    }
}
