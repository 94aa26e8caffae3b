package com.talrero.portal.mech.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.Collection;

/**
 * Alias operations; each create and remove overload takes the alias either as a plain key string
 * or as an alias URI, and the target either as a path string or as a URI.
 */
public interface IAliasMechanics extends IMechanics
{
	/**
	 * Two lookup forms exist because an alias can be named by its key string or by its URI; both
	 * return the cached alias value.
	 */
	IAliasValue lookupAlias( String anAlias );
	IAliasValue lookupAlias( IURI aliasURI );

	/**
	 * When overWrite is false, an alias that already exists under this name is meant to be kept
	 * rather than replaced.
	 */
	void createAlias( String aliasName, String pathToObject, boolean overWrite );
	/**
	 * The type argument is stored with the alias; the overloads without it carry no explicit type.
	 */
	void createAlias( String aliasName, String pathToObject, String type, boolean overWrite );

	void createAlias( String aliasName, IURI pathToObject, boolean overWrite );
	void createAlias( String aliasName, IURI pathToObject, String type, boolean overWrite );

	void createAlias( IURI aliasURI, String pathToObject, String type, boolean overWrite );
	void createAlias( IURI aliasURI, IURI pathToObject, boolean overWrite );
	void createAlias( IURI aliasURI, IURI pathToObject, String type, boolean overWrite );
	
	void removeAlias( String anAlias );
	void removeAlias( IURI aliasURI );
	
	/**
	 * Returns whole cache entries for every alias, whereas the overloads taking a value return
	 * only the keys that point at that value.
	 */
	Collection<ICacheEntry> lookupAliasKeys();
	
	/**
	 * Reverse lookup: finds every alias key that resolves to the given target, so the result can
	 * hold several keys or none.
	 */
	Collection<IAliasKey> lookupAliasKeys(String value);
	
	Collection<IAliasKey> lookupAliasKeys(IURI value);
	
	/**
	 * Identifies if a user is able to create an alias
	 *
	 * @param userID	 ID of the user to be checked
	 * @param alias		 Alias Key to be created
	 *
	 * @return Status of user's ability to execute the operation
	 */
	boolean canCreateAliasKey( IThingID userID, String alias ) throws PortalException;

	/**
	 * Identifies if a user is able to create an alias and signals failure by throwing an exception
	 *
	 * @param userID	 ID of the user to be checked
	 * @param alias		 Alias Key to be created
	 *
	 */
	void checkCreateAliasKey( IThingID userID, String alias ) throws PortalException, PortalAccessException;
	
	/**
	 * Identifies if a user is able to create an alias
	 *
	 * @param userID	 ID of the user to be checked
	 * @param aliasURI	 Alias Key to be created
	 *
	 * @return Status of user's ability to execute the operation
	 */
	boolean canCreateAlias( IThingID userID, IURI aliasURI ) throws PortalException;

	/**
	 * Identifies if a user is able to create an alias and signals failure by throwing an exception
	 *
	 * @param userID	 ID of the user to be checked
	 * @param aliasURI	 Alias Key to be created
	 *
	 */
	void checkCreateAlias( IThingID userID, IURI aliasURI ) throws PortalException, PortalAccessException;
	
	/**
	 * Identifies if a user is able to remove an alias
	 *
	 * @param userID		ID of the user to be checked
	 * @param aliasURI		Alias key to be removed
	 *
	 * @return	Status of user's ability to execute the operation
	 */
	boolean canRemoveAlias( IThingID userID, IURI aliasURI ) throws PortalException;

	/**
	 * Identifies if a user is able to remove an alias and signals failure by throwing an exception
	 *
	 * @param userID		ID of the user to be checked
	 * @param aliasURI		Alias key to be removed
	 *
	 */
	void checkRemoveAlias( IThingID userID, IURI aliasURI ) throws PortalException, PortalAccessException;
	
	/**
	 * String-key form of canRemoveAlias; it is paired with checkRemoveAlias(IThingID, String),
	 * which signals the same refusal by throwing instead of returning false.
	 */
	boolean canRemoveAlias( IThingID userID, String aliasKey ) throws PortalException;

	/**
	 * Identifies if a user is able to remove an alias and signals failure by throwing an exception
	 *
	 * @param userID	 ID of the user to be checked
	 * @param alias		 Alias Key to be removed
	 *
	 */
	void checkRemoveAlias( IThingID userID, String alias ) throws PortalException, PortalAccessException;
	
	/**
	 * key and aliasValue are typed as Object so that either the string or the URI forms can be
	 * passed; updateType marks whether the alias type changed as well.
	 */
	void fireAliasCreateEvent( IThingID userID, Object key, Object aliasValue, boolean updateType ) throws PortalException;
	
	void fireAliasRemoveEvent( IThingID userID, Object key ) throws PortalException;
	
	/**
	 * Rebuilds the alias cache from its stored source, discarding the lookups held in memory.
	 */
	void reloadAliasCache() throws PortalException;
}
