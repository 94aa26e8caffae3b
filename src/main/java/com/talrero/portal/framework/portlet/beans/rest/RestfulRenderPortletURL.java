package com.talrero.portal.framework.portlet.beans.rest;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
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
 * integration portlet render URL concrete implementation
 */
public class RestfulRenderPortletURL implements PortletURL, IPooledObject<PortletURL>, Cloneable
{
    /**
     * prefix required to identify parameters from other portlet windows 
     */
    public static final String PREFIX = "wmp";
    protected static final int PREFIX_LEN = PREFIX.length();
    
    /**
     * pool this render URL belongs to, if any
     */
    private IObjectPool<PortletURL> m_pool = null;
    
    /**
     * base URL (derived from provided URL used to create this render URL)
     */
    protected String m_url = null;
    
    /**
     * any post-processing data appended to the base URL
     */
    protected String m_url2 = null;
    
    /**
     * index of the '?' in the base URL.
     */
    protected int m_queryIndex = -1;
    
    /**
     * target portlet for this render URL
     */
    protected IURI m_portlet = null;
    
    /**
     * key used to prefix this portlet's parameters
     */
    protected String m_key = null;
    
    /**
     * prefix keys from the original URL identified as being used by other portlet windows
     */
    protected int[] m_knownKeys = null;
    
    /**
     * number of entries initialized in knownKeys
     */
    protected int m_knownKeys_length = 0;

    /**
     * user provided parameters for the target portlet
     */
    protected Map<String, String[]> m_parameters = null;
    
    /**
     * cached result of {@link #toString()}
     */
    protected String m_result = null;
    
    /**
     * ctor
     */
    public RestfulRenderPortletURL()
    {
        m_parameters = new HashMap<String, String[]>(16);
    }
    
    /**
     * creates and initialized this render URL for the provided <code>url</code> and
     * <code>portlet</code>.
     * @param url base URL for this render URL
     * @param portlet target portlet for further parameters
     * @throws PortalException
     */
    public RestfulRenderPortletURL(String url, IURI portlet)
    throws PortalException
    {
        this();
        
        initialize(url, portlet);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setWindowState(WindowState windowState)
    throws WindowStateException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public void setPortletMode(PortletMode portletMode)
    throws PortletModeException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public void setParameter(String name, String value)
    {
        if (name == null)
            throw new IllegalArgumentException("parameter name cannot be null");
        
        if (value == null)
            throw new IllegalArgumentException("parameter value cannot be null");
        
        m_parameters.put(name, new String[]{value});
        // Any change invalidates the cached string built by toString.
        m_result = null;
    }

    /**
     * {@inheritDoc}
     */
    public void setParameter(String name, String[] values)
    {
        if (name == null)
            throw new IllegalArgumentException("parameter name cannot be null");
        
        if (values == null)
            throw new IllegalArgumentException("parameter value cannot be null");
        
        for (int i = 0; i < values.length; i++)
            if (values[i] == null)
                throw new IllegalArgumentException("parameter value at index {0} cannot be null");
        
        m_parameters.put(name, values);
        m_result = null;
    }

    /**
     * {@inheritDoc}
     */
    public void setParameters(Map parameters)
    {
        if (parameters == null)
            throw new IllegalArgumentException("map cannot be null");
        
        // The given map replaces all parameters; its entries are copied in without the null checks
        // done by setParameter.
        m_parameters.clear();
        m_parameters.putAll(parameters);
        m_result = null;
    }

    /**
     * {@inheritDoc}
     */
    public void setSecure(boolean secure)
    throws PortletSecurityException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        if (m_result == null)
        {
            if (m_parameters.isEmpty())
            {
                // With no parameters, the URL is m_url plus the leftover tail from initialize;
                // m_url2 is "" when there was no match.
                if (m_url2.length() < 1)
                    m_result = m_url;
                else
                {
                    StringBuffer buffer = new StringBuffer(m_url.length() + m_url2.length());
                    
                    buffer.append(m_url);
                    buffer.append(m_url2);
                    
                    /*
                     * make sure the URL is correct when m_url2 starts with '&' and 
                     * m_url does not contain a query
                     */
                    if ((m_queryIndex != -1) && (m_queryIndex < m_url.length()))
                        /* do nothing */;
                    else
                        buffer.replace(m_url.length(), m_url.length() + 1, "?");
                    m_result = buffer.toString();
                }
            }
            else
            {
                try
                {
                    String portletUri = m_portlet.toString();
                    URLEncoder urlencoder =URLEncoder.encoder();

                    /* make initial guess about how big the buffer needs to be; it
                     * will grow if the buffer is not big enough.
                     */
                    StringBuffer buffer = new StringBuffer(m_url.length() + portletUri.length() + (m_parameters.size() * 32));
                    StringBufferWriter bw = new StringBufferWriter(buffer); 
                    
                    buffer.append(m_url);
                    
                    String key = getKey();
                    // The portlet's own marker parameter comes first, e.g. "?wmp5=<uri>", followed
                    // by "&wmp5.<name>=<value>" for each parameter.
                    buffer.append(((m_queryIndex != -1) && (m_queryIndex < m_url.length())) ? '&' : '?').append(key).append('=').append(portletUri);
                    
                    for (Iterator<Map.Entry<String, String[]>> iterator = m_parameters.entrySet().iterator();
                         iterator.hasNext();)
                    {
                        Map.Entry<String, String[]> entry = iterator.next();
                        String name = entry.getKey();
                        String[] values = entry.getValue();
                        
                        // Only setParameters can bring in null or empty names, since it copies any
                        // map; these entries are dropped instead of emitting "wmpN.=".
                        if (name == null)
                            continue;

                        if (name.length() <= 0)
                            continue;

                        buffer.append('&').append(key).append('.');
                        urlencoder.encode(name, bw);
                        
                        buffer.append('=');
                        
                        if ((values != null) && (values.length > 0))
                        {
                            urlencoder.encode(values[0], bw);

                            // Multiple values repeat the same name once per value instead of using
                            // an array syntax; a null or empty value array writes only "name=".
                            for (int j = 1; j < values.length; j++)
                            {// write a non-array version of this parameter for every value
                                buffer.append('&').append(key).append('.');
                                urlencoder.encode(name, bw);
                                buffer.append('=');
                                urlencoder.encode(values[j], bw);
                            }
                        }
                    }// for
                    // The tail keeps other portlets' parameters after this portlet's parameters.
                    buffer.append(m_url2);
                    
                    m_result = buffer.toString();
                }
                catch (IOException e)
                {
                }
            }
        }
        
        return m_result;
    }
    
    /**
     * {@inheritDoc}
     */
    public void release()
    {
        m_url = null;
        m_url2 = null;
        m_queryIndex = -1;
        m_portlet = null;
        m_key = null;
        m_knownKeys = null;
        m_knownKeys_length = 0;
        m_parameters.clear();
        m_result = null;
    }
    
    /**
     * {@inheritDoc}
     */
    public IObjectPool<PortletURL> getPool()
    {
        return m_pool;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setPool(IObjectPool<PortletURL> pool) 
    {
        m_pool = pool;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object clone() throws CloneNotSupportedException
    {
        RestfulRenderPortletURL clone = null;
        
        // A pooled original takes its copy from the same pool, so the copy returns to that pool
        // when released.
        if (m_pool != null)
            clone = (RestfulRenderPortletURL) m_pool.checkOut();
        else
            clone = new RestfulRenderPortletURL();
        
        clone.m_url = m_url;
        clone.m_url2 = m_url2;
        clone.m_queryIndex = m_queryIndex;
        clone.m_portlet = m_portlet;
        clone.m_key = m_key;
        // The known-key array is shared, not copied; initialize on either object replaces it
        // instead of changing it.
        clone.m_knownKeys = m_knownKeys;
        clone.m_knownKeys_length = m_knownKeys_length;
        // Parameters get a new map so setParameter on the copy leaves the original alone, though
        // the value arrays themselves are shared.
        clone.m_parameters = new HashMap<String, String[]>(m_parameters);
        clone.m_result = m_result;
        
        return clone;
    }
    
    public void initialize(String url, IURI portlet)
    throws PortalException
    {
        final char separatorChar = '&';
        int keyIndex = 0;
        
        // Clears state left from earlier pooled use before the fields are set again.
        release();
        
        m_url = url;
        m_url2 = "";
        m_portlet = portlet;
        
        if ((url == null) || (url.length() < 1))
        {
            m_url = "";
            return;
        }
        
        m_queryIndex = url.indexOf('?');
        if (m_queryIndex == -1)
            return;
        
        int len = url.length();
        // Walks the query one parameter at a time: i is the index just after '?' or '&', and
        // indexOf(...) + 1 becomes 0 when no '&' remains, which ends the loop through the i > 0
        // test.
        for (int i = m_queryIndex + 1; (i > 0) && (i < len); i = (url.indexOf(separatorChar, i + 1) + 1))
        {
            // A candidate needs at least one character after the prefix, so "wmp" ending the URL
            // is skipped; "wmpx=" and names not starting with "wmp" are ignored.
            if ((i + PREFIX_LEN + 1 >= len) || (!url.startsWith(PREFIX, i)))
                continue;
            
            // Records the index of the separator before the name, '?' or '&', so a match can later
            // split the URL there.
            keyIndex = i - 1;
            
            i += PREFIX_LEN;
            
            char ch = url.charAt(i);
            
            if ((ch < '0') || (ch > '9'))
                continue;
            
            // Reads the decimal key after the prefix, e.g. "wmp42=" gives 42; the value is not
            // bounded, so a very long digit run wraps the int.
            int key = ch - '0';
            while (++i < len)
            {
                ch = url.charAt(i);
                
                if ((ch < '0') || (ch > '9'))
                    break;
                
                key = (key * 10) + (ch - '0');
            }
            
            // Digits must be followed directly by '='; "wmp12x=..." is not a key.
            if (ch != '=')
                continue;
            
            String uris = null;
            int start = i + 1;
            int end = url.indexOf(separatorChar, start);
            
            // glean enough information to determine if this is a match
            // this essentially parses the URL parameter name=value pair 
            // name is checked for prefix
            // value is checked to see if it's the same portlet as the one for which the URL was built
            if (end != -1)
                uris = url.substring(start, end);
            else
                uris = url.substring(start);

            // A raw match against the portlet string is tried first, which avoids decoding and a
            // URI lookup in the common case.
            if (uris.equals(portlet.toString()))
            {
                m_key = PREFIX + key;
                break;
            }

            uris = URLEncoder.encoder().decode(uris);
            IURI uri = acquireURI(uris);
            if ((uri != null) && (uri.equals(portlet)))
            {
                m_key = PREFIX + key;
                break;
            }
            else
                addKnownKey(key);
            
            // move 'i' to the index just before the next start of a parameter pair.  This makes
            // the next iteration of for() pick up there.
            i = (end != -1) ? end - 1 : len;
        }
        
        if (m_key != null)
        {// remove parameters for target portlet from the url
            // head is everything before this portlet's first parameter and becomes m_url; tail is
            // the rest and becomes m_url2, so new parameters are inserted at the spot the old ones
            // occupied.
            StringBuffer head = new StringBuffer(url.substring(0, keyIndex));
            StringBuffer tail = new StringBuffer(url.substring(keyIndex));
            
            // The leading '?' is turned into '&' so that stripKeys, which only matches "&" + key,
            // also catches a parameter directly after the '?'.
            if (m_queryIndex < keyIndex)
                head.replace(m_queryIndex, m_queryIndex + 1, "&");
            else
                tail.replace(0, 1, "&");
            
            // The key must be followed by '=' or '.', so "&wmp1" does not match "&wmp12";
            // every such parameter up to the next '&' is removed.
            String pattern = "&" + m_key;
            stripKeys(head, m_queryIndex, pattern + "=");
            stripKeys(head, m_queryIndex, pattern + ".");
            stripKeys(tail, 0, pattern + "=");
            stripKeys(tail, 0, pattern + ".");
            
            // Restores the '?' in head; if stripping removed everything from the '?' on, head has
            // no query left and toString must add '?' again.
            if ((m_queryIndex < keyIndex) && (head.length() > m_queryIndex))
                head.replace(m_queryIndex, m_queryIndex + 1, "?");
            
            m_url = head.toString();
            m_url2 = tail.toString();
        }
    }
    
    /**
     * gets the key to use for marking the parameters stored in this render URL
     * @return the key to use for marking the parameters stored in this render URL
     */
    protected String getKey()
    {
        if (m_key == null)
        {
            // The starting candidate is the portlet's database id when it has one, otherwise 1; it
            // is then raised past any key used by another portlet in the URL.
            int key = 1;
            if (m_portlet instanceof IThingID)
                key = ((IThingID)m_portlet).getDbID();
            
            if (m_knownKeys != null)
            {
                for (int i = 0; i < m_knownKeys_length; i++)
                {
                    if (key == m_knownKeys[i])
                    {
                        key++;
                        // Setting i to -1 restarts the scan after the increment, so the new
                        // candidate is checked against every known key, e.g. known {3,4} with
                        // start 3 gives 5.
                        i = -1;
                    }
                }
            }
            
            m_key = PREFIX + key;
        }
        
        return m_key;
    }
    
    /**
     * add a key to the list of prefix keys to avoid when determining this render
     * URL's key.
     * @param key
     */
    protected void addKnownKey(int key)
    {
        if (m_knownKeys == null)
            m_knownKeys = new int[10];
        
        // The array grows by 10 at a time; m_knownKeys_length counts only the filled slots.
        if (m_knownKeys.length == m_knownKeys_length)
        {// expand array
            int[] grow = new int[m_knownKeys.length + 10];
            System.arraycopy(m_knownKeys, 0, grow, 0, m_knownKeys.length);
            m_knownKeys = grow;
        }
        
        m_knownKeys[m_knownKeys_length++] = key;
    }
    
    /**
     * removes the prefix keys from the provided <code>buffer</code>
     * @param buffer
     * @param start
     * @param pattern
     */
    protected void stripKeys(StringBuffer buffer, int start, String pattern)
    {
        start = buffer.indexOf(pattern, start);
        while (start != -1)
        {
            // Each match is deleted up to but not including the next '&', so the separator before
            // the following parameter stays.
            int end = buffer.indexOf("&", start + pattern.length());

            if (end != -1)
            {
                buffer.delete(start, end);
                // The search restarts at the same index because the deletion shifted the following
                // text to it.
                start = buffer.indexOf(pattern, start);
            }
            else
            {
                buffer.delete(start, buffer.length());
                start = -1;
            }
        }
    }
    
    /**
     * creates a URI from the provided <code>uri</code>
     * @param uri
     * @return IURI
     */
    protected IURI acquireURI(String uri)
    throws PortalException
    {
        PortalSystem portalSystem = PortalSystem.getPortalSystem();
        return portalSystem.acquireURI(uri);
    }
}
