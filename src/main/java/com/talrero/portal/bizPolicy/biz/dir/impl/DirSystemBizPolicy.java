package com.talrero.portal.bizPolicy.biz.dir.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.view.impl.ViewablePolicy;
import com.talrero.portal.bizPolicy.command.dir.AuthenticateUser;
import com.talrero.portal.bizPolicy.command.dir.ListDirectoryServiceTypes;
import com.talrero.portal.bizPolicy.command.dir.ListDirectoryServices;
import com.talrero.portal.bizPolicy.command.dir.ListPrincipalAttributeProviders;
import com.talrero.portal.bizPolicy.command.dir.ListRoles;
import com.talrero.portal.bizPolicy.command.dir.LookupPrincipalByAlias;
import com.talrero.portal.bizPolicy.command.dir.LookupPrincipalByDN;
import com.talrero.portal.bizPolicy.command.dir.LookupPrincipalByID;
import com.talrero.portal.bizPolicy.command.dir.LookupPrincipalByURI;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * implement an IDirSystemBizPolicy This is a policy for authentication and
 * directory-related services
 */
@Component(service = {
        IDirSystemBizPolicy.class, 
        IBizPolicy.class
    }, property = {
        "name:String=directorysystem",
        "category:String=dir"
    }, immediate = true)
public class DirSystemBizPolicy extends ViewablePolicy implements IDirSystemBizPolicy {
    // Logger under the directory and bizPolicy categories.
    private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "bizPolicy" });
     
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (this.logger.isInfoEnabled()) {
            logger.info("Activating service");
        }

        // The config is wrapped with no extra data so the inherited init can read this component's
        // OSGi properties.
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
        // Initialization reads the "services" section; a failure aborts activation.
        init(data, "services");
    }

    @Override
    @Deactivate
    protected void deactivate() {
        if (this.logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        // Releases what init acquired.
        shutdown();
    }

    /**
     * Gets an authenticated user from the directory object from the root node
     * 
     * @param userid
     *            the user name
     * @param password
     *            the password
     * @return an authenticated user
     * @exception BizException
     *                authentication exception
     */
    @Override
    public IDirUser authenticateUser(IContext context, String userid, String password) throws BizException {
        // All authentication overloads resolve the same command and differ only in the arguments
        // passed on.
        AuthenticateUser authenticateUser = (AuthenticateUser) getCommand(context, "authenticateUser");

        return authenticateUser.authenticateUser(context, userid, password);
    }

    /**
     * Gets an authenticated user from the directory object from the root node
     * 
     * @param userid
     *            the user name
     * @param password
     *            the password
     * @param impersonate if true then destination directory service
	 *            must support impersonation as it is required.
     * @return an authenticated user
     * @exception BizException
     *                authentication exception
     */
    public IDirUser authenticateUser(IContext context, String userid, String password, boolean impersonate)
            throws BizException {
        AuthenticateUser authenticateUser = (AuthenticateUser) getCommand(context, "authenticateUser");

        // With impersonate true, only a directory service that supports impersonation may supply
        // the user.
        return authenticateUser.authenticateUser(context, userid, password, impersonate);
    }

    /**
     * Gets an authenticated user from the directory object (impersonate).
     * 
     * @param userID
     *            the user name
     * @param password
     *            the password
     * @param oneTimePassword
     *            the password used once
     * @return an authenticated user
     * @exception BizException
     *                authentication exception
     * @see com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy#authenticateUser(com.talrero.portal.bizPolicy.IContext, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public IDirUser authenticateUser(IContext context, String userID, String password, String oneTimePassword)
            throws BizException {
        AuthenticateUser authenticateUser = (AuthenticateUser) getCommand(context, "authenticateUser");

        // The one-time password is passed on next to the regular password; both reach the command
        // unchanged.
        return authenticateUser.authenticateUser(context, userID, password, oneTimePassword);
    }

    /**
     * Gets an authenticated user from the directory object.
     * If impersonate flag is specified then only a user from a directory
     * service that supports impersonation is returned when user exists in
     * several directory services.
     * 
     * @param userID
     *            the user name
     * @param password
     *            the password
     * @param oneTimePassword
     *            the password used once
     * @param impersonate if true then destination directory service
	 *            must support impersonation as it is required.
     * @return an authenticated user
     * @exception BizException
     *                authentication exception
     */
    public IDirUser authenticateUser(IContext context, String userID, String password, String oneTimePassword,
            boolean impersonate) throws BizException {
        AuthenticateUser authenticateUser = (AuthenticateUser) getCommand(context, "authenticateUser");

        // When a user exists in several directory services and impersonate is true, only a user
        // from a service supporting impersonation is returned.
        return authenticateUser.authenticateUser(context, userID, password, oneTimePassword, impersonate);
    }

    /**
     * Retrieves a list of roles
     * 
     * @return a list of roles
     * @param context
     *            the context
     * @throws BizException
     *             exception occurred
     */
    public IThingIDList listRoles(IContext context) throws BizException {
        ListRoles listRoles = (ListRoles) getCommand(context, "listRoles");

        // Lists all roles for the context; no filtering happens here.
        return listRoles.listRoles(context);
    }

    /**
     * Retrieves a list of directory services
     * 
     * @return a list directory services
     * @param context
     *            the context
     * @throws BizException
     *             exception occurred
     */
    public IThingIDList listDirectoryServices(IContext context) throws BizException {
        ListDirectoryServices listDirectoryServices = (ListDirectoryServices) getCommand(context,
                "listDirectoryServices");

        return listDirectoryServices.listDirectoryServices(context);
    }

    /**
     * Retrieves a list of directory service types
     * 
     * @return a list of directory service type objects
     * @param context
     *            the context
     * @throws BizException
     *             exception occurred
     */
    public IThingIDList listDirectoryServiceTypes(IContext context) throws BizException {
        ListDirectoryServiceTypes listDirectoryServiceTypes = (ListDirectoryServiceTypes) getCommand(context,
                "listDirectoryServiceTypes");

        return listDirectoryServiceTypes.listDirectoryServiceTypes(context);
    }

    /**
     * list principal attribute providers
     * 
     * @param context
     * @param type
     * @return
     * @throws BizException
     * @see com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy#listPrincipalAttributeProviders(com.talrero.portal.bizPolicy.IContext,
     *      int)
     */
    @Override
    public IThingIDList listPrincipalAttributeProviders(IContext context, int type) throws BizException {
        ListPrincipalAttributeProviders listPrincipalAttributeProviders = (ListPrincipalAttributeProviders) getCommand(
                context, "listPrincipalAttributeProviders");

        // The type selects which kind of principal the attribute providers apply to.
        return listPrincipalAttributeProviders.listPrincipalAttributeProviders(context, type);
    }

    /**
     * 
     * @param context
     * @param principalID
     * @param type
     * @return
     * @throws BizException
     * @see com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy#lookupPrincipalByID(com.talrero.portal.bizPolicy.IContext,
     *      java.lang.String, int)
     */
    @Override
    public IDirPrincipal lookupPrincipalByID(IContext context, String principalID, int type) throws BizException {
        LookupPrincipalByID lookupPrincipalByID = (LookupPrincipalByID) getCommand(context, "lookupPrincipalByID");

        // Lookup by id for the given principal type; not-found handling is left to the command.
        return lookupPrincipalByID.lookupPrincipalByID(context, principalID, type);
    }

    /**
     * 
     * @param context
     * @param principalDN
     * @param type
     * @return
     * @throws BizException
     * @see com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy#lookupPrincipalByDN(com.talrero.portal.bizPolicy.IContext,
     *      java.lang.String, int)
     */
    @Override
    public IDirPrincipal lookupPrincipalByDN(IContext context, String principalDN, int type) throws BizException {
        LookupPrincipalByDN lookupPrincipalByDN = (LookupPrincipalByDN) getCommand(context, "lookupPrincipalByDN");

        // Same as lookup by id but keyed on the distinguished name.
        return lookupPrincipalByDN.lookupPrincipalByDN(context, principalDN, type);
    }

    /**
     * @param context
     * @param principalUri
     * @return instance of IDirPrincipal or BizException in case principal does not exist
     * @throws BizException
     */
    @Override
    public IDirPrincipal lookupPrincipalByURI(IContext context, IURI principalUri) throws BizException {
        LookupPrincipalByURI lookupPrincipalByURI = (LookupPrincipalByURI) getCommand(context, "lookupPrincipalByURI");

        // A principal that does not exist is reported as a BizException, not a null return.
        return lookupPrincipalByURI.lookupPrincipalByURI(context, principalUri);
    }
    /**
     * Search for the principals by alias.
     * 
     * @param context the context
     * @param alias 
     * @return instance of IDirPrincipal or BizException in case principal
     *         does not exist or more than 1 principal with specified alias found
     * @throws BizException
     * @see com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy#lookupPrincipalByAlias(com.talrero.portal.bizPolicy.IContext, java.lang.String)
     */
    @Override
    public IDirPrincipal lookupPrincipalByAlias(IContext context, String alias) throws BizException {
        LookupPrincipalByAlias lookupPrincipalByAlias =
            (LookupPrincipalByAlias) getCommand(context, "lookupPrincipalByAlias");
        // Fails with a BizException both when no principal has the alias and when more than one
        // does.
        return lookupPrincipalByAlias.lookupPrincipalByAlias(context, alias);
    }

    /**
     * Retrieves a list of web service commands. For a policy to be web service,
     * it should override this method and return valid commands. In addition,
     * each command should be a web service command.
     * 
     * @return a list of web service commands
     * @param context
     *            the context
     * @exception PortalException
     *                no such command is found
     */
    @Override
    public Collection getWebServiceCommands(IContext context) throws PortalException {
        Collection commands = new ArrayList();

        // The exposed list omits lookupPrincipalByURI, so that lookup is reachable only through
        // this interface, not as a web service command.
        commands.add(getCommand(context, "view"));
        // One "authenticateUser" command serves all four overloads below, so exposing it publishes
        // every variant.
        commands.add(getCommand(context, "authenticateUser"));
        commands.add(getCommand(context, "listRoles"));
        commands.add(getCommand(context, "listDirectoryServices"));
        commands.add(getCommand(context, "listDirectoryServiceTypes"));
        commands.add(getCommand(context, "listPrincipalAttributeProviders"));
        commands.add(getCommand(context, "lookupPrincipalByID"));
        commands.add(getCommand(context, "lookupPrincipalByDN"));
        commands.add(getCommand(context, "lookupPrincipalByAlias"));

        return commands;
    }
}
