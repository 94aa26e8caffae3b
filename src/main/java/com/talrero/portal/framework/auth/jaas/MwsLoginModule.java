package com.talrero.portal.framework.auth.jaas;

import com.zallador.security.jaas.login.SagAbstractLoginModule;
import com.zallador.security.jaas.login.SagCredentials;
import com.zallador.security.jaas.login.helper.LoginModuleConfigInitializer;
import com.zallador.security.jaas.principals.SagGroupPrincipal;
import com.zallador.security.jaas.principals.SagRolePrincipal;
import com.zallador.security.jaas.principals.SagUserPrincipal;
import com.zallador.security.jaas.util.logger.LogMgr;
import com.zallador.security.jaas.util.logger.Logger;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.AuthenticateUser;
import com.talrero.portal.bizPolicy.command.dir.GetGroupMembership;
import com.talrero.portal.bizPolicy.command.dir.GetRoleMembership;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * A JAAS Login Module for authenticating against the MWS Directory Service
 *
 */
public class MwsLoginModule extends SagAbstractLoginModule {
    private static Logger logger = LogMgr.getInstance().getLogger(MwsLoginModule.class);

    protected static final String CREATE_GROUP_PRINCIPAL = "create_group_principal";
    protected static final String CREATE_ROLE_PRINCIPAL = "create_role_principal";

    // The URI of a functional privileges - users must have this functional privilege otherwise their
    // authentication will fail
    protected static final String REQUIRED_FUNCTIONAL_PRIVILEGE = "required_functional_privilege";

    private boolean authSucceeded = false;
    private boolean commitSucceeded = false;
    private LoginModuleConfigInitializer configInit;
    // by default, the login module will create a SagUserPrincipal
    private boolean createUserPrincipal = true;
    // by default, the login module will not create a SagGroupPrincipal
    private boolean createGroupPrincipal = false;
    // by default, the login module will not create a SagRolePrincipal
    private boolean createRolePrincipal = false;

    private String requiredFunctionalPrivilege = null;

    private IDirUser _user = null;

    /**
     * JAAS method. Depending on whether or not the login succeeded, it will
     * process the entry accordingly
     *
     * @return true on success or false on failure
     */
    public boolean abort() throws LoginException {
        if (logger.isDebugEnabled()) {
            logger.debug("entering abort()");
        }
        // The first branch applies when this module never authenticated, so it reports false and
        // has nothing to undo. The second applies when authentication passed but commit did not,
        // so only the flag is cleared. The last branch applies when commit already added
        // principals, and they are removed through logout().
        if (authSucceeded == false) {
            return false;
        } else if (authSucceeded == true && commitSucceeded == false) {
            authSucceeded = false;
        } else {
            logout();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("exiting abort()");
        }
        return true;
    }

    /**
     * Logout cleans the login state by removing all existing principals.
     *
     * @return true always
     */
    public boolean logout() throws LoginException {
        if (logger.isDebugEnabled()) {
            logger.debug("entering logout()");
        }

        removePrincipals();

        if (logger.isDebugEnabled()) {
            logger.debug("exiting logout()");
        }
        return true;
    }

    /**
     * Called with the caller's credentials. It re-reads the options on every call and then checks
     * the user name, the password and, when configured, the functional privilege. A failed check
     * always throws a LoginException; it never returns false, unless the configuration check
     * fails.
     */
    protected boolean authenticate(SagCredentials userCreds) throws LoginException {
        // loads properties
        Properties curProps = configInit.initProperties(userCreds);
        // The principal flags are only ever set one way here. create_user_principal can only
        // switch off, and the group and role flags can only switch on. A module instance that is
        // reused keeps any flag it once changed.
        readProperties(curProps);

        if (!isValidConfiguration()) {
            return false;
        }

        // ready to authenticate; first, make sure user credential is valid
        if ((userCreds.getUserName() == null) || (userCreds.getPassword() == null)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Invalid user credentials. Login module will be ignored.");
            }
            authSucceeded = false;

        } else {
            try {
                // Run with admin privileges
                IContext adminContext = ContextFactory.acquireContext(new HashMap());
                ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);

                // Authenticate the user
                AuthenticateUser authUser = (AuthenticateUser) cm.getCommand(adminContext, "authenticateUser");
                // The password char array is turned into a String for the directory command. A
                // null return means the name and password did not match.
                _user = authUser.authenticateUser(adminContext, userCreds.getUserName(), new String(userCreds.getPassword()));
                authSucceeded = _user != null;

                if (authSucceeded && StringTools.notEmpty(requiredFunctionalPrivilege)) {
                    IURI funcPrivURI = PortalSystem.getPortalSystem().acquireURI(requiredFunctionalPrivilege);
                    if (funcPrivURI instanceof IThingID) {
                        IThingID funcPrivID = (IThingID) funcPrivURI;

                        // Assert the type of the specified URI is that of a functional privilege
                        if (funcPrivID.getTypeID() == 1) {
                            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

                            // Now, get the access mechanics to test the privilege on behalf of the given principal
                            IAccessMechanics accessMech = (IAccessMechanics) mm.getMechanics(funcPrivID);
                            // Right 0 is tested for the user's directory principal. Any other
                            // right the user holds on the privilege does not count.
                            boolean hasPrivilege = accessMech.getAccessEx(funcPrivID, _user.getDirectoryPrincipalID()).hasRight(0);
                            if (!hasPrivilege) {
                                authSucceeded = false;
                            }
                        } else {
                            authSucceeded = false;
                        }
                    } else {
                        authSucceeded = false;
                    }
                }
            } catch (PortalException e) {
                // Exceptions come from the Portal thrown in the course of
                // authentication
                authSucceeded = false;
                if (logger.isDebugEnabled()) {
                    logger.debug("Invalid user credentials. Login module will be ignored. Reason: " + e.getMessage());
                }
            }
        }

        // This covers the null-credential case, a null user from the authenticate command and a
        // missing privilege alike. The caller therefore sees one localized message and cannot tell
        // which check failed.
        if (!authSucceeded) {
            // Report the failure with a localized message
            IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
            String msg = globalProvider.localizeMessage(Mech.class, "POP.003.0141", new Object[0]);
            throw new LoginException(msg);
        }

        return true;
    }

    /**
     * JAAS method. Adds the configured principals to the subject, thus
     * succeeding in the authentication request
     *
     * @return true if commit succeeded, false if it did not
     */
    public boolean commit() throws LoginException {
        if (logger.isDebugEnabled()) {
            logger.debug("entering commit()");
        }

        // No principals are added unless authenticate() succeeded. commitSucceeded records this so
        // that abort() can choose its branch.
        if (!authSucceeded) {
            commitSucceeded = false;
            return commitSucceeded;
        }

        // We will create a SagUserPrincipal if option create_user_principal="true" (default) OR is not defined
        if (createUserPrincipal) {
            Set<SagUserPrincipal> userPrincipals = subject.getPrincipals(SagUserPrincipal.class);
            // Any SagUserPrincipal already on the subject, including one added by another module,
            // is removed first. That leaves only the one built below.
            if (!userPrincipals.isEmpty()) {
                subject.getPrincipals().removeAll(subject.getPrincipals(SagUserPrincipal.class));
                if (logger.isDebugEnabled()) {
                    logger.debug("All existing SagUserPrincipals are removed");
                }
            }

            // The user name and domain come from the shared state, not from the authenticated
            // directory user. This lookup assumes the credentials were stored under this key
            // before commit runs.
            SagCredentials sagCreds = (SagCredentials) sharedState.get("com.zallador.security.jaas.sagcredentials");

            SagUserPrincipal userPrincipal = new SagUserPrincipal();
            userPrincipal.setName(sagCreds.getUserName());
            userPrincipal.setDomain(sagCreds.getDomainName());
            userPrincipal.setAuthenticated(true);
            // This records which login module authenticated the principal.
            userPrincipal.setProperty("authenticationLoginModule", getClass().getName());

            subject.getPrincipals().add(userPrincipal);
        }

        // We will create a SagGroupPrincipal if option create_group_principal="true"
        if (createGroupPrincipal) {
            // Groups and roles are added after the user principal. If either lookup throws, the
            // exception leaves commit() before super.commit() runs, and commitSucceeded keeps its
            // earlier value.
            populateGroups();
        }

        // We will create a SagRolePrincipal if option create_role_principal="true"
        if (createRolePrincipal) {
            populateRoles();
        }

        commitSucceeded = super.commit();
        return commitSucceeded;
    }

    /**
     * Adds one SagGroupPrincipal for each IDirGroup the authenticated user belongs to. Entries of
     * any other type are skipped. An empty membership list adds nothing. It relies on _user having
     * been set by a successful authenticate().
     */
    protected void populateGroups() throws LoginException {
        try {
            // Run with admin privileges
            IContext adminContext = ContextFactory.acquireContext(new HashMap());
            ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);

            // Populate the user's groups
            GetGroupMembership getGroups = (GetGroupMembership) cm.getCommand(adminContext, "getGroupMembership");
            IDirPrincipalList groupList = getGroups.getGroupMembership(adminContext, _user.getDirectoryURI());
            String groupName;
            for (int i = 0; i < groupList.size(); i++) {
                Object object = groupList.get(i);
                if (object instanceof IDirGroup) {
                    groupName = ((IDirGroup) object).getName();
                    SagGroupPrincipal groupPrincipal = new SagGroupPrincipal();
                    groupPrincipal.setName(groupName);
                    // The principal's domain is the name of the directory service the group came
                    // from.
                    groupPrincipal.setDomain(((IDirGroup) object).getDirectoryServiceName());
                    subject.getPrincipals().add(groupPrincipal);
                }
            }
        } catch (PortalException e) {
            // Log and rethrow as a localized login failure
            IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
            SagCredentials sagCreds = (SagCredentials) sharedState.get("com.zallador.security.jaas.sagcredentials");
            // The failure is logged as a warning together with its cause. The cause is not
            // attached to the LoginException that is thrown.
            String msg = globalProvider.localizeMessage(Mech.class, "POP.003.0172", new Object[] {sagCreds.getUserName()});
            logger.warn(msg, e);
            throw new LoginException(msg);
        }
    }

    /**
     * This works the same way as populateGroups() but for roles. It adds one SagRolePrincipal for
     * each IDirRole and skips other entries.
     */
    protected void populateRoles() throws LoginException {
        try {
            // Run with admin privileges
            IContext adminContext = ContextFactory.acquireContext(new HashMap());
            ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);

            // Populate the user's roles
            GetRoleMembership getRoles = (GetRoleMembership) cm.getCommand(adminContext, "getRoleMembership");
            IDirPrincipalList roleList = getRoles.getRoleMembership(adminContext, _user.getDirectoryURI());
            String roleName;
            for (int i = 0; i < roleList.size(); i++) {
                Object object = roleList.get(i);
                if (object instanceof IDirRole) {
                    roleName = ((IDirRole) object).getName();
                    SagRolePrincipal rolePrincipal = new SagRolePrincipal();
                    rolePrincipal.setName(roleName);
                    rolePrincipal.setDomain(((IDirRole) object).getDirectoryServiceName());
                    subject.getPrincipals().add(rolePrincipal);
                }
            }
        } catch (PortalException e) {
            // Log and rethrow as a localized login failure
            IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
            SagCredentials sagCreds = (SagCredentials) sharedState.get("com.zallador.security.jaas.sagcredentials");
            String msg = globalProvider.localizeMessage(Mech.class, "POP.003.0173", new Object[] {sagCreds.getUserName()});
            logger.warn(msg, e);
            throw new LoginException(msg);
        }
    }

    /**
     * Remove existing user, group and role principals from the subject.
     */
    private void removePrincipals() {
        if (logger.isDebugEnabled()) {
            logger.debug("entering removePrincipals()");
        }

        // first, remove instance of SagUserPrincipal
        Set<SagUserPrincipal> userSet = subject.getPrincipals(SagUserPrincipal.class);
        if (userSet == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("user principals not available.");
            }
        } else {
            // Removal goes through subject.getPrincipals() rather than the iterator of the
            // class-filtered set.
            for (Iterator<SagUserPrincipal> it = userSet.iterator(); it.hasNext();) {
                SagUserPrincipal thePrinc = it.next();
                subject.getPrincipals().remove(thePrinc);
            }
        }

        // next, remove instances of SagGroupPrincipal
        Set<SagGroupPrincipal> groupSet = subject.getPrincipals(SagGroupPrincipal.class);
        if (groupSet == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("group principals not available");
            }
        } else {
            for (Iterator<SagGroupPrincipal> it = groupSet.iterator(); it.hasNext();) {
                SagGroupPrincipal thePrinc = it.next();
                subject.getPrincipals().remove(thePrinc);
            }
        }

        //finally, remove instances of SagRolePrincipal
        Set<SagRolePrincipal> roleSet = subject.getPrincipals(SagRolePrincipal.class);
        if (roleSet == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("role principals not available");
            }
        } else {
            for (Iterator<SagRolePrincipal> it = roleSet.iterator(); it.hasNext();) {
                SagRolePrincipal thePrinc = it.next();
                subject.getPrincipals().remove(thePrinc);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("exiting removePrincipals()");
        }
    }

    /**
     * Initializes the configuration from the login module options
     */
    protected void initConfiguration() {
        configInit = new LoginModuleConfigInitializer();
        configInit.initConfiguration(options);

        if (!isValidConfiguration()) {
        }
    }

    /**
     * Reads and saves the principal creation options and the required functional privilege.
     *
     * @param props The configuration properties
     */
    private void readProperties(Properties props) {
        if (logger.isDebugEnabled()) {
            logger.debug("enter readProperties(); properties: " + props);
        }
        // Only the exact word "false", in any case, disables the user principal. Any other value
        // or a missing key keeps the default of true.
        String createPrincipal = (String) props.get("create_user_principal");
        if ("false".equalsIgnoreCase(createPrincipal)) {
            createUserPrincipal = false;
            if (logger.isInfoEnabled()) {
                logger.info("This login module won't create SagUserPrincipal"); //$NON-NLS-1$
            }
        }

        String createGroupPrincipal = (String) props.get(CREATE_GROUP_PRINCIPAL);
        // Only "true", in any case, enables group principals. Any other value leaves the current
        // setting.
        if ("true".equalsIgnoreCase(createGroupPrincipal)) {
            this.createGroupPrincipal = true;
            if (logger.isInfoEnabled()) {
                logger.info("This login module will create SagGroupPrincipal"); //$NON-NLS-1$
            }
        }

        String createRolePrincipal = (String) props.get(CREATE_ROLE_PRINCIPAL);
        if ("true".equalsIgnoreCase(createRolePrincipal)) {
            this.createRolePrincipal = true;
            if (logger.isInfoEnabled()) {
                logger.info("This login module will create SagRolePrincipal"); //$NON-NLS-1$
            }
        }

        // This is overwritten on every read. A missing key clears any earlier value, so no
        // privilege check is done.
        requiredFunctionalPrivilege = (String) props.get(REQUIRED_FUNCTIONAL_PRIVILEGE);
        if (StringTools.notEmpty(requiredFunctionalPrivilege)) {
            if (logger.isInfoEnabled()) {
                logger.info("This login module will require functional privilege: " + requiredFunctionalPrivilege);
            }
        }
    }

    /**
     * Checks for valid configuration data.
     *
     * @return true if config is valid
     */
    private boolean isValidConfiguration() {
        return true;
    }
}
