package com.talrero.portal.bizPolicy.biz.dir;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;

/**
 * Provides methods that deal with the directory system. It is pretty similar to
 * the descriptions is IDirSystemService, but seriously encapsulated to just the
 * meta-specific definitions, providing only meta-oriented return types. It does
 * not handle any LDAP/JNDI class types. It's sort of like a higher level
 * version of IDirSystemService.
 */
public interface IDirSystemBizPolicy extends IBizPolicy, IDirConstants {
	/**
	 * @return list of container-providing service types.
	 */
	IThingIDList listDirectoryServiceTypes(IContext ctx) throws BizException;
	/**
	 * Lists the directory service instances that are defined in the system.
	 * This could be used to list all LDAP directories that are available. 
	 * @return
	 * @throws BizException
	 */
	IThingIDList listDirectoryServices(IContext ctx) throws BizException;
	
	/**
	 * Lists the group/role/user providers.
	 * @param ctx
	 * @param attrDirectory IDirProvider.TYPE_GROUP|TYPE_ROLE|TYPE_USER to list the respective providers
	 * @return
	 * @throws BizException
	 */
	IThingIDList listPrincipalAttributeProviders(IContext ctx, int attrDirectory) throws BizException;
	/**
	 * @return roles and their scopes
	 */
	IThingIDList listRoles(IContext ctx) throws BizException;
	
	/**
	 * Finds a principal by its ID. The ID alone does not identify it, so dirType is required, as
	 * it is for the DN lookup.
	 */
	IDirPrincipal lookupPrincipalByID(IContext ctx, String obtypeName, int dirType) throws BizException;
	/**
	 * Resolves a principal from an alias name alone, with no directory type.
	 */
	IDirPrincipal lookupPrincipalByAlias(IContext ctx, String obtypeName) throws BizException;
	/**
	 * Finds a principal by LDAP distinguished name, narrowed by dirType as in lookupPrincipalByID.
	 */
	IDirPrincipal lookupPrincipalByDN(IContext ctx, String ldapname, int dirType) throws BizException;
	/**
	 * Finds a principal from its URI, the same IURI form the service and principal policies take
	 * as input.
	 */
	IDirPrincipal lookupPrincipalByURI(IContext ctx, IURI principalUri) throws BizException;

	/**
	 * Validate a user against the first (listing) realm they belong to that will validate them.
	 *
	 * @throws com.talrero.portal.service.user.ex.PasswordException, AuthenticationException
	 */
	IDirUser authenticateUser(IContext info, String username, String password) throws BizException;

	/**
	 * Same as {@link #authenticateUser(IContext, String, String)} with the additional impersonate flag.
	 *
     * @throws com.talrero.portal.service.user.ex.PasswordException, AuthenticationException
	 */
	IDirUser authenticateUser(IContext ctx, String username, String password, boolean impersonate) throws BizException;

	/**
	 * @exception AuthenticationException if the credentials need resetting or is invalid
	 */
	public default IDirUser authenticateUser(IContext context, String userID, String password, String oneTimePassword) throws BizException {
		// Unless an implementation overrides this, it returns null and checks none of the
		// credentials, so a caller has to handle a null user.
		return null;
	}
	/**
	 * @exception AuthenticationException if the credentials need resetting or is invalid
	 */
	public default IDirUser authenticateUser(IContext context, String userID, String password, String oneTimePassword, boolean impersonate) throws BizException {
		// Also returns null unless overridden; the impersonate flag and credentials are ignored by
		// this default.
		return null;
	}

}
