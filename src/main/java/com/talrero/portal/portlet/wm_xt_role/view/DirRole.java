/*
 * Presents a directory role, identified by its DN, as a view object, and lazily resolves the
 * identifiers derived from it. getDirectoryURI builds a URI from the role provider and DN.
 * getDirectoryPrincipalID looks that URI up in the user service and, on a miss, initializes a role
 * from this object. getURI then builds a second URI from the provider and that principal ID. Each
 * result is cached after its first successful call, and equality and hashing compare the DN
 * ignoring case.
 */
package com.talrero.portal.portlet.wm_xt_role.view;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.init.impl.InitializableRole;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import org.slf4j.Logger;

public class DirRole extends ThingView implements IDirRole, IDirConstants 
{
    private static final long serialVersionUID = 8951972403897545314L;

    private transient Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "role" });
	private Object readResolve()
	{
		// the logger is transient, so restore it after deserialization
		logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "role" });
		return this;
	}
    /**
     * Null until getDirectoryPrincipalID succeeds; no code in this class clears it or the URI
     * fields below once they are set.
     */
    protected IThingID m_directoryPrincipalID;
    protected IThingID m_roleProviderID;
    protected IURI m_uri;
    protected IURI m_directoryURI;
    protected String m_dn;
    protected String m_name;

    /**
     * Only stores the inputs; the URIs and principal ID are resolved on first access, which may
     * call the user service.
     */
    public DirRole( IThingID thingID, IThingID roleProviderID, String dn, String name ) 
    {
        super(thingID);
        m_roleProviderID = roleProviderID;
        m_dn = dn;
        m_name = name;
    }

    public IThingID getRoleProviderID() throws PortalException
    {
        return m_roleProviderID;
    }

    public IURI getURI() throws PortalException
    {
        if ( m_uri == null ) 
        {
            IThingID userID = getDirectoryPrincipalID();
            // Needs the principal ID, so the first call may trigger the lookup or role
            // initialization; the type argument is the same 2 that getType returns.
            IURI uri = DirectoryTools.constructDirectoryURI( m_roleProviderID, userID, 2 );
            // If cloning fails, PortalException propagates and m_uri stays null, so the next call
            // rebuilds it.
            m_uri = cloneURI(uri);
        }
        return m_uri;
    }

    public int getType() throws PortalException
    {
        return 2;
    }

    public String getEmail() throws PortalException
    {
        return null;
    }

    public IURI getDirectoryURI() throws PortalException
    {
        if ( m_directoryURI == null )
        {
            // Built from the DN rather than the principal ID, so getDirectoryPrincipalID can call
            // this without recursing into itself.
            IURI directoryURI = DirectoryTools.constructDirectoryURI(
                        m_roleProviderID, 
                        m_dn, 
                        2 );
            m_directoryURI = cloneURI(directoryURI);
        }
        return m_directoryURI;
    }

    public IThingID getDirectoryPrincipalID() throws PortalException
    {
        if ( m_directoryPrincipalID == null )
        {
            IThingID thingID = getUserService().getRoleIDByURI( getDirectoryURI() );
            if ( thingID == null )
            {
                // If initialization also yields null, nothing is cached and the next call repeats
                // both steps.
                thingID = 
                    getUserService().initializeRole(new InitializableRole(this, null, false));
            }
            m_directoryPrincipalID = thingID;
        }
        return m_directoryPrincipalID;
    }

    public IThingID getDirectoryServiceThingID() throws PortalException
    {
        return m_roleProviderID;
    }

    public String getDirectoryServiceName() throws PortalException
    {
        return null;
    }

    public String getDN() throws PortalException
    {
        return m_dn;
    }

    public String getName() throws PortalException
    {
        return m_name;
    }

    /**
     * Equality is case-insensitive on the DN, and hashCode is case-insensitive to match.
     */
    public boolean equals(Object obj)
    {
        if ( !(obj instanceof DirRole) )
        {
            return false;
        }
        DirRole dirRole = (DirRole)obj;
        try {
            // A PortalException from getDN is logged and treated as not equal.
            return m_dn.equalsIgnoreCase(dirRole.getDN());
        } catch (PortalException e) {
        	logger.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Two DNs differing only in case are equal and hash the same.
     */
    public int hashCode()
    {
        int h = 0;
        for (int i = 0; i < m_dn.length(); i++)
        {
            // Upper- then lower-casing each char gives the same code to every pair that
            // equalsIgnoreCase matches; for example, "Ab" and "aB" both give 31*97+98 = 3105. An
            // empty DN hashes to 0, and long DNs wrap on int overflow.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(m_dn.charAt(i)));
        }
        return h;
    }

    private IURI cloneURI(IURI uri) throws PortalException
    {
        try
        {
            return (IURI) uri.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new PortalException(e);
        }
    }

    /**
     * Resolved on each call rather than cached, so it uses whatever default context the meta
     * manager holds at that moment.
     */
    private IUserService getUserService()
    {
        IMetaManager metaManager = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext context = metaManager.getDefaultContext();
        return context.getUserService();
    }
    
    public String toString()
    {
    	// m_uri prints as null until getURI has run once.
    	return "Name: "+m_name+" DN: "+m_dn+" URI: "+m_uri;
    }
}
