package com.talrero.portal.service.version;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;

/**
 * Versioning service
 * 
 */
public interface IVersionService extends IComponent
{
    /** Existing version will be reused and updated */
    public final static int VERSION_UPDATE_TYPE_BRANCH = 1001;
    /** Existing version will be reused */
    public final static int VERSION_UPDATE_TYPE_FIXED = 1002;
    /** New version will be created */
    public final static int VERSION_UPDATE_TYPE_EDITABLE = 1003;

    /**
     * Logging category for the version service.
     */
    public final static String LOG_CATEGORY_NAME = "version";

    /**
     * Parent URI for versioned resources
     */
    public final static String VERSION_URI = "version";

    /**
     * Tells it this version service allows system sessions
     * @return <code>true</code> if this version service allows system
     * sessions, <code>false</code> otherwise
     * @throws VersionException
     */
    public boolean allowSystemSession() throws VersionException;

    /**
     * Returns session associated with specified account name and password.
     *
     * @param name  Version user name.
     * @param password   Version user password or null for default account
     *
     * @return Versioning session.
     */
    public IVersionSession getSession(String name, String password) throws VersionException;

    /**
     * Returns session associated with specified account name, password
     * and locale.
     *
     * @param name  Version user name.
     * @param password   Version user password or null for default account
     * @param metaContext An object that contains the account ID, locale,
     *                    and application information.
     *
     * @return Versioning session.
     */
    public IVersionSession getSession(String name,
    		String password, IMetaContext metaContext) throws VersionException;

    /**
     * Returns session for default user
     *
     * @return Versioning session.
     */
    public IVersionSession getSession() throws VersionException;

    /**
     * Returns session for default user with specified locale.
     *
     * @param metaContext An object that contains the account ID, locale,
     *                    and application information.
     *
     * @return Versioning session.
     */
    public IVersionSession getSession(IMetaContext metaContext) throws VersionException;

	/**
	 * Get the ID of this service
	 * @return the ID of this service
	 */
	public IThingID getServiceID() throws VersionException;

	/**
	 * Creates a new versioned URI for the URI string
	 *
	 * @param uri the URI to be represented by the versioned URI
	 * @return a new versioned URI for the URI string
	 */
	public IVersionURI acquireURI(String uri);
    	
    /**
     * Resolves a URI to the version it points at.
     */
    public IVersion lookup(IURI uri) throws VersionException;

}
