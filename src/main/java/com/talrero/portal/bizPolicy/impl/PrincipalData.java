/*
 * Holds one principal's login identity as string-keyed map entries (URI, DN, user name,
 * domain-qualified name, password, domain, auth type, user ID), plus session flags and a cached
 * system URI kept as fields. Because the flags and the cached URI live outside the map, HashMap's
 * clear() does not touch them, so release() resets them separately before a pooled instance is
 * reused. The pool reference and the cached IURI are transient, so Java serialization skips them;
 * after deserialization getSystemURI acquires the URI again from the stored string. toString
 * prints the entries with the password masked.
 */
package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.bizPolicy.command.dir.DomainUser;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrincipalData extends HashMap<String, Object> implements IPrincipalData, IPooledObject<IPrincipalData>
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
	public static final String   URI               = "uri";
	public static final String   USER_DN           = "userDN";
	public static final String   USERNAME          = "username";
	public static final String   PASSWORD          = "password";
	public static final String   DOMAIN            = "domain";
	public static final String   AUTH_TYPE         = "authType";
   	public static final String   USERID            = "userID"; 
	public static final String   DOMAINUSERNAME    = "domainUserName"; 

	/**
	 * Printed by toString in place of whatever value the password entry holds, including null.
	 */
	protected static final String PASSWORD_BLANK   = "********";
   
   	private static final long serialVersionUID = 7135595213204306661L;
   
	/**
	 * Pool that owns this instance; release() leaves it set, so the instance stays linked to its
	 * pool across reuse.
	 */
	protected transient IObjectPool<IPrincipalData> m_pool = null;
   
	protected boolean m_isAdminSession = false;
	protected boolean m_isAuthenticated = false;
	protected boolean m_isAnonymous = false;
	protected boolean m_isLoginSession = false;

    // normally user info is not replicated to the client (untrusted code)
    protected boolean m_isPrivilegedInfo = false;

	/**
	 * Cache of the IURI acquired from the URI entry; getSystemURI fills it lazily, and setUri and
	 * release clear it.
	 */
	protected transient IURI m_uri = null;

	// ---------------------------------------------------------------------- //
   // Constructors
   // ---------------------------------------------------------------------- //

	public PrincipalData()
	{
		super();
	}
	
	public PrincipalData(int initialCapacity)
	{
		super(initialCapacity);
	}
	

	// ---------------------------------------------------------------------- //
   // Public Methods
   // ---------------------------------------------------------------------- //

	@Override
	public void setInfo(String username, String password, String domain, String authType)
	{
		// DOMAINUSERNAME keeps the name exactly as passed, while USERNAME and DOMAIN come from the
		// DomainUser parse of that same name.
		put( DOMAINUSERNAME, username );
		DomainUser user = new DomainUser(username);
		put( USERNAME, user.getUserName() );
		put( PASSWORD, password );
		put( DOMAIN, user.getDomain() );		
		put( AUTH_TYPE, authType );
	}
	
	@Override
	public String getUri()
	{
		return (String) get(URI);
	}
	
	public IURI getSystemURI()
	{
		// Acquires only while the cache is empty; if acquireURI throws, the warning is logged and
		// null is returned, and because m_uri stays null the next call tries again.
		if (m_uri == null)
		{
			try
			{
				m_uri = PortalSystem.getPortalSystem().acquireURI(getUri());
			}
			catch (PortalException exp)
			{
				logger.warn(exp.getMessage(), exp);				
			}
		}
		
		return m_uri;
	}
	
	@Override
	public void setUri(String uri)
	{
		put(URI, uri);
		m_uri = null; // force getSystemURI to reset it next time
	}

	@Override
	public String getDN()
	{
		return (String) get(USER_DN);
	}
	
	@Override
	public void setDN(String dn)
	{
		put(USER_DN, dn);
	}
	
	
	@Override
	public String getUserName()
	{
		return (String) get(USERNAME);
	}
	
	@Override
	public void setUserName(String userName)
	{
		put(USERNAME, userName);
	}
	
	@Override
	public String getDomainUserName()
	{
		return (String)get(DOMAINUSERNAME);
	}
   
	public void setDomainUserName(String domainUserName)
	{
		put( DOMAINUSERNAME, domainUserName );
	}

	@Override
	public String getPassword()
	{
		return (String) get(PASSWORD);
	}
	
   	@Override
   	public String getDomain()
   	{
   		return (String) get(DOMAIN);
   	}

	@Override
	public void setDomain( String domain )
	{
	   put(DOMAIN, domain);
	}
	
	@Override
	public void setAuthentication(boolean isAuth)
	{
		m_isAuthenticated = isAuth;
	}

	@Override
	public boolean isAuthenticated()
	{
		return m_isAuthenticated;
	}

	@Override
	public void setIsAdminSession(boolean isAdminSession)
	{
		m_isAdminSession = isAdminSession;
	}
   
	@Override
	public boolean isAdminSession()
	{
		return m_isAdminSession;
	}
    
	@Override
	public void setIsAnonymous(boolean isAnonymous)
	{
		m_isAnonymous = isAnonymous;
	}
    
	@Override
	public boolean isAnonymous()
	{
		return m_isAnonymous;
	}
	
	@Override
	public void setIsLoginSession(boolean isLoginSession)
	{
		m_isLoginSession = isLoginSession;
	}
    
	@Override
	public boolean isLoginSession()
	{
		return m_isLoginSession;
	}

	@Override
	public boolean isPrivilegedInfo()
	{
	    return m_isPrivilegedInfo;
	}
	
	@Override
	public void setIsPrivilegedInfo( boolean isPrivilegedInfo )
	{
	    m_isPrivilegedInfo = isPrivilegedInfo;
	}
	
	@Override
	public void setUserID(IThingID id )
	{
		// Stored as a map entry, so release() clears it along with the other entries.
		put(USERID, id );
	}
	
	@Override
	public IThingID getUserID()
	{
		return (IThingID)get( USERID );
	}
	
	/**
	 * @see com.talrero.portal.bizPolicy.IPrincipalData#getUserDirectoryURI()
	 */
	@Override
	public IURI getUserDirectoryURI() throws PortalException
	{
		// Resolves the stored user ID through the directory system; returns null when the lookup
		// finds no principal.
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(getUserID());
		if (dirPrincipal != null)
		{
			return dirPrincipal.getDirectoryURI();
		}
		return null;
	}
		
	/*
   	 * @see com.talrero.portal.bizPolicy.IPrincipalData#release()
   	 */
	@Override
	public void release()
	{
		// Removes every map entry; the flags below are fields rather than entries, so each must be
		// reset by hand or a reused instance would keep the previous user's admin, anonymous or
		// authenticated state.
		this.clear();
		
		m_isAdminSession = false;
		m_isAnonymous = false;
		m_isAuthenticated = false;
		m_isLoginSession = false;
		m_isPrivilegedInfo = false;
		m_uri = null;
	}
	
	// ---------------------------------------------------------------------- //
	// Implementation of IPooledObject methods
	// ---------------------------------------------------------------------- //

	@Override
	public IObjectPool<IPrincipalData> getPool() 
	{
		return m_pool;
	}

	@Override
	public void setPool(IObjectPool<IPrincipalData> pool) 
	{
		m_pool = pool;
	}

    @Override
    public String toString()
    {
        // Builds the same {key=value, ...} form as HashMap's own toString, in HashMap iteration
        // order.
        StringBuffer buf = new StringBuffer();
        Object key;
        Object value;

        buf.append("{");
        for (Iterator<Map.Entry<String, Object>> i = entrySet().iterator(); i.hasNext();)
        {
            Map.Entry<String, Object> e = i.next();
            key   = e.getKey();
            value = e.getValue();
            
            // We don't want passwords to be represented in plain text.
            if( PASSWORD.equals( key ) )
            {
            	// Masks the password value, so {username=ann, password=pw1} prints as
            	// {username=ann, password=********}, apart from entry order.
            	value = PrincipalData.PASSWORD_BLANK;
            }


            // The (this Map) substitution stops infinite recursion if the map ever holds itself as
            // a key or value.
            buf.append((key   == this ? "(this Map)" : key  ) + "="  +
                       (value == this ? "(this Map)" : value));
            if (i.hasNext())
                buf.append(", ");
        }
        buf.append("}");
        return buf.toString();
    }

}
