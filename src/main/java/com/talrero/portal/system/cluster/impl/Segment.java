package com.talrero.portal.system.cluster.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IClusterRole;
import com.talrero.portal.system.cluster.ISegment;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is an implementation of ISegment.
 * The role(s) that each segment has is collection of servers.
 */
public class Segment
       extends BaseComponent
       implements ISegment
{
    /**
     * Constant representing the role element name.
     */
    public static final String ROLE_TAG = "Role";

    /**
     * Constant representing the server element name.
     */
	public static final String SERVER_TAG = "Server";
	
    /**
     * Constant representing the role element query.
     */
	public static final String ROLE_QUERY = "./" + ROLE_TAG;
	
    /**
     * Constant representing the server element query.
     */
	public static final String SERVER_QUERY = "./" + SERVER_TAG;

    /**
     * Logger instance for this class
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Contains a map with server role names as keys and Role objects as values.
     * This roles are associated with this segment.
     */
    protected Map<String,IClusterRole> m_serverRoles =
							new HashMap<String,IClusterRole>();

    /**
     * A cache of the url to the FEUrlServer
     */
    protected String m_frontEndUrlServer = null;
    
    /**
     * A cache for the FEUrlPath
     */
    protected String m_frontEndUrlPath = null;

    /**
     * A cache for the contextSegment item.
     */
    protected String m_frontEndContextSegment = null;
    
    /**
     * A cache for the namespaceSegement item.
     */
    protected String m_frontEndNamespaceSegment = null;
    
    /**
     * @see IComponent#init
     */
    @Override
    public void init( IComponentData componentData,
                      String phase )
               throws InitializationException
    {
        super.init( componentData, phase );
        
        // Extract the Roles and add them to the collection of our Roles.
		try
        {
			// Only direct Role children of this segment's config element are read.
			NodeList nodeList = XMLUtil.selectNodeList( componentData.getConfig(),
														 ROLE_QUERY );
			for( int r = 0 ; r < nodeList.getLength() ; ++r )
			{ 
				Element roleElement = (Element)nodeList.item( r );
				String roleName = roleElement.getAttribute("name") ;
				NodeList serverList = XMLUtil.selectNodeList( roleElement, SERVER_QUERY );
				List<IServer> servers = new ArrayList<IServer>( serverList.getLength() );
				boolean foundServer = false ;
				for( int i = 0 ; i < serverList.getLength() ; ++i )
				{
					Element serverElement = (Element)serverList.item( i );
					String serverName = serverElement.getAttribute( "name" );
					// Servers are resolved by name from the cluster provider; the list may hold
					// whatever getServer returns for an unknown name.
					IServer server = ((IClusterProvider)getComponentProvider()).getServer( serverName );
					servers.add( server );
					foundServer = true ;
				}
				// A role with no Server children is not registered, so hasRole returns false for
				// it; a repeated role name replaces the earlier role.
				if(foundServer) {
					m_serverRoles.put( roleName, new ClusterRole( servers, roleName ) );
				}
				if ( logger.isDebugEnabled() ) {
					logger.debug("just added role to cluster [role, servers] [{}, {}]", roleName, servers);
				}
			}
        }
		catch( PortalException pe )
		{
			throw new InitializationException( pe, 2 );
		}

    	// Join together the FrontEndURL properties with the system-level
    	// system property.
    	try
    	{
	        // The portal.url system property takes precedence over the frontEndUrl component
	        // property.
	        String url = getFrontEndUrl();
			if(!StringTools.isEmpty(url))
			{
				int root = indexOfServerRoot( url );
				m_frontEndUrlServer = url.substring( 0, root );
				m_frontEndUrlPath = url.substring( root );
			}
	
			// Split out the 2 segments at most.
			List<String> segments = StringTools.getDelimitedList( getFrontEndUrlPath(), "/" );
			// A path with two segments gives context "ctx" and namespace "ns"; with one, the
			// context is empty; with none or more than two, both are empty.
			if(segments.size() == 2)
			{
				m_frontEndContextSegment = segments.get(0);
				m_frontEndNamespaceSegment = segments.get(1);
			}
			else if(segments.size() == 1)
	        {
				m_frontEndContextSegment = "";
				m_frontEndNamespaceSegment = segments.get(0);
	        }
	        else
	        {
	        	m_frontEndContextSegment = "";
	        	m_frontEndNamespaceSegment = "";
	        }
    	}
    	catch(Exception e)
    	{
    		// Any failure while splitting the URL, including a null path, aborts init with a
    		// localized message.
    		throw new InitializationException(com.talrero.portal.resources.System.class,"POP.005.0003",new Object[]
    		      { e.getMessage() }
    		      , 1);
    	}
    }

    /**
     * Convenience method for getting property value.
     *
     * @param name         property name to lookup the value for
     * @return property    property value
     */
    public Object getProperty(String name)
    {
        String prop = null;
        try
        {
            // A non-String property value throws ClassCastException, and missing component data
            // throws NullPointerException; neither is caught.
            prop = (String)getComponentData().getProperties().get(name);
        }
        catch (PortalException pe)
        {
        	logger.error(pe.getMessage(), pe);
            return null;
        } 
        return prop;
    }

    /**
     * @see ISegment#getFrontEndUrl()
     */
    @Override
    public String getFrontEndUrl()
    {
    	// Override with system property.
        String url = System.getProperty(
                        "portal.url",
                        (String) getProperty("frontEndUrl"));
        return url;
    }
    
    /**
     * Returns the server portion of the url.
     */
    public String getFrontEndUrlServer()
    {
    	return m_frontEndUrlServer;
    }

    /**
     * Returns the path portion of the url.
     */
    @Override
    public String getFrontEndUrlPath()
    {
    	return m_frontEndUrlPath;
    }
    
    /**
     * Returns the context segment of the FE.<br>
     * (Will be first segment or empty.)
     */
    public String getFrontEndContextSegment()
    {
    	return m_frontEndContextSegment;
    }
    
    /**
     * Returns the namespace segment portion of the FEUrl.<br> 
     * (Will always be the last segment.)
     */
    public String getFrontEndNamespaceSegment()
    {
    	return m_frontEndNamespaceSegment;
    }

    /**
     * @see ISegment#getRoles()
     */
    @Override
    public Collection<IClusterRole> getRoles()
    {
        return m_serverRoles.values();
    }
    
    /**
     * Returns whether this segment has the given role.
     */
    public boolean hasRole(String roleName)
    {
        return m_serverRoles.containsKey(roleName);
    }

    /**
     * Returns the component properties.
     */
    public Map<String, Object> getProperties() throws PortalException {
        return getComponentData().getProperties();
    }

    /**
     * Returns the names of the component properties.
     */
    public Collection<String> getPropertyNames() throws PortalException {
        return getComponentData().getProperties().keySet();
    }
    
    /**
     * Just a dodgy way to locate the end of the server:port designation
     * in an url.
     */
    private int indexOfServerRoot( String url )
    {
    	// First find the protocol delimiter.
    	int host = url.indexOf( ':' ) + 3 ;

    	// Find the end.
    	int root = url.indexOf( '/', host );
    	// A URL without a path makes the whole URL the server part and the path empty.
    	if( root == -1 )
		{
    		root = url.length();
		}
    	return root;
    }
    
    /**
     * Gets the String form.
     */
    @Override
    public String toString()
    {
    	return getComponentName()+" @ "+getFrontEndUrl()+" "+getRoles();
    }

    /**
     * Method maintained to be compatible with the older cluster implementation.
     * @return Returns FrontEndUrl attribute value.
     */
    @Deprecated
    public String getWebServerUrl()
    {
        return getFrontEndUrl();
    }
    
    /**
     * Returns the server portion of the url.
     */
    @Deprecated
    public String getWebServerUrlServer()
    {
        return getFrontEndUrlServer();
    }
    
    /**
     * Returns the path portion of the url.
     */
    @Override
    @Deprecated
    public String getWebServerUrlPath()
    {
        return getFrontEndUrlPath();
    }

    /**
     * Always returns "/".
     * 
     * @return the cookie domain
     */
    @Deprecated
    public String getCookieDomain()
    {
        return "/" ;
    }

    /**
     * @see IPartition
     * @return all servers from all of the partitions.
     */
    @Deprecated
    public Collection<IServer> getServers()
    {
        // This method is maintained to be compatible with the older cluster architecture.
        // Servers are maintained in partitions, so this fetches all servers from the cluster provider.
        return ((IClusterProvider)getComponentProvider()).getServers();
    }

    /**
     * @see IPartition
     * This method in current implementation returns server information of the requested serverName across the segment. 
     * @return server information of the requested serverName.
     */
    @Deprecated
    public IServer getServer(String serverName)
    {
        return ((IClusterProvider)getComponentProvider()).getServer(serverName);
    }

    /**
     * @deprecated for the new config schema
     */
    @Deprecated
    public boolean isCoreSegment()
    {
        return false ;
    }
}
