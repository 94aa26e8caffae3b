package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.auth.totp.ITOTPAuthenticatorKey;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.impl.NonExistingUserFailedLogin;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.TotpAuthenticationException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi command registered as "authenticateUser". The three failedLogin* properties configure
 * lockout: 300000 ms is a five-minute window and a five-minute lockout, with 10 failed attempts
 * allowed within the window.
 */
@Component(
	    service = ICommand.class,
	    property = {
	        "name:String=authenticateUser",
	        "mwsDefault:Boolean=true",
	        "category:String=dir",
	        "securityRealm:String=securityrealm.command.public",
	        "failedLoginWindowDuration:Long=300000",
	        "failedLoginMaxAttemptsInWindow:Long=10",
	        "failedLoginLockoutDuration:Long=300000"
	    },
	    immediate = true
	)
public class AuthenticateUser extends Command
{
	private Logger 		logger 		= LoggerFactory.getLogger(getClass());
    public static final String COMMAND_NAME = "authenticateUser";
    private static final String PROPERTY_RECENTFAILEDLOGININFO = "recentFailedLoginInfo";
    private static final String PROPERTY_DISABLEDUNTIL = "disabledUntil";
    private static final String PROPERTY_TOTP_SECRET = "totp_secret";

    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException 
    {
    	super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() 
    {
    	super.deactivate();
    }

    @Modified
    protected void modified(Map<String,Object> config) throws InitializationException 
    {
    	// Reconfiguration is handled as a full deactivate followed by an activate with the new
    	// config.
    	deactivate();
    	activate(config);
    }

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException 
	{
		super.init(componentData, phase);
		
		// Default values
		long failedLoginWindowDuration = 300000L; //5 minutes
		long failedLoginLockoutDuration = 300000L;//5 minutes
		
		// Load properties
        if (componentData == null) {
			logger.warn(
					String.format("%s command has no component data, using default failed login values.", COMMAND_NAME));
        } else {
			try {
				Map<String,Object> properties = componentData.getProperties();
				if(properties != null)
				{
					failedLoginWindowDuration = MapUtils.getLongDef(properties, "failedLoginWindowDuration", failedLoginWindowDuration);
					failedLoginLockoutDuration = MapUtils.getLongDef(properties, "failedLoginLockoutDuration", failedLoginLockoutDuration);
				}
			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
			}
        }
		
		// The cache for unknown login names must keep entries for a full window plus a full
		// lockout. With the defaults that is 300000 + 300000 = 600000 ms, so a locked name is not
		// evicted before its lockout ends. The max-attempts value does not affect this lifetime,
		// so it is not read here.
		NonExistingUserFailedLogin.init(failedLoginWindowDuration + failedLoginLockoutDuration);
	}

	@Override
	public void shutdown() 
	{
		// Releases the cache for unknown login names before the base shutdown runs, matching the
		// init call above.
		NonExistingUserFailedLogin.shutdown();
		super.shutdown();
	}

    public AuthenticateUser()
    {
    }

    // Carries the login name, the password and the impersonate flag. Impersonate defaults to true,
    // so a bean that never sets it will impersonate the authenticated user.
    public static class AuthenticateUserBean extends CommandBean
    {
        private static final long serialVersionUID = 442283739963864768L;

        protected String m_userid;

        protected String m_password;

        protected boolean impersonate = true;

        public String getUserid()
        {
            return m_userid;
        }

        public void setUserid(String userid)
        {
            m_userid = userid;
        }

        public String getPassword()
        {
            return m_password;
        }

        public void setPassword(String password)
        {
            m_password = password;
        }

        public boolean isImpersonate()
        {
            return impersonate;
        }

        public void setImpersonate(boolean impersonate)
        {
            this.impersonate = impersonate;
        }
        
    }

    @Override
	protected String getCommandBeanClassName() {
        return AuthenticateUserBean.class.getName();
    }

    @Override
	public Class<?> getReturnType() {
        return IDirUser.class;
    }

    @Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        AuthenticateUserBean bean = (AuthenticateUserBean) commandBean;
        return authenticateUser(context, bean.getUserid(), bean.getPassword(), bean.isImpersonate());
    }

    /**
     * Authenticates a user and impersonates the authenticated principal
     * in the given context.
     * 
     * @param context
     * @param userid
     * @param password
     * @return the authenticated (impersonated) dir user
     * @throws BizException
     */
    public IDirUser authenticateUser(IContext context, String userid, String password) throws BizException 
    {
        return authenticateUser(context, userid, password, true);
    }

    /**
     * Authenticates a user.
     * <p>
     * The <code>userid</code> and <code>password</code> are checked. If
     * the authentication succeeds and the impersonate parameter is
     * <code>true</code> the principal is impersonated in the given
     * context. The user is returned.
     * 
     * @param context
     * @param userid
     * @param password
     * @param impersonate
     * @return the authenticated (impersonated) dir user
     * @throws BizException
     */
    public IDirUser authenticateUser(IContext context, String userid, String password, boolean impersonate) throws BizException
    {
        return authenticateUser(
            context,
            userid,
            password,
            null,
            impersonate);
    }

    /**
     * A method to be overridden by any subclasses for handling bad login events
     * 	along with the recording the failed login and user lockout if needed
     *
     * @param loginName
     */
    protected void handleLoginFailed(String loginName) {

    	if (logger.isDebugEnabled()) {
			logger.debug(String.format("Login failed for user: %s", loginName));
    	}

		// Default values
    	long failedLoginWindowDuration = 300000L; //5 minutes
    	// Read as an int, unlike the two durations, because it is compared against list sizes.
    	int failedLoginMaxAttemptsInWindow = 10;
    	long failedLoginLockoutDuration = 300000L;//5 minutes

		// Load properties
		IComponentData componentData = getComponentData();
		if (componentData == null) {
			logger.warn(
					String.format("%s command has no component data, using default failed login values.", COMMAND_NAME));
		} else {
			try {
				Map<String,Object> properties = componentData.getProperties();
				if(properties != null)
				{
					failedLoginWindowDuration = MapUtils.getLongDef(properties, "failedLoginWindowDuration", failedLoginWindowDuration);
					failedLoginMaxAttemptsInWindow = MapUtils.getIntegerDef(properties, "failedLoginMaxAttemptsInWindow", failedLoginMaxAttemptsInWindow);
					failedLoginLockoutDuration = MapUtils.getLongDef(properties, "failedLoginLockoutDuration", failedLoginLockoutDuration);
				}
			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
			}
		}

    	try {
    		IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
    		IContext adminContext = ContextFactory.acquireContextByAlias("dir.admin.user", false, false);
        	IPrincipalAttributeBizPolicy papBizPolicy = (IPrincipalAttributeBizPolicy) bizPolicyManager.getBizPolicy("principalAttribute");
        	IThingID providerThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.user.profile");
        	// Attempts at or before this instant fall outside the window. For example, with now =
        	// 1000000 and a window of 300000, only timestamps above 700000 are kept.
        	long startTime = System.currentTimeMillis() - failedLoginWindowDuration;
        	
        	// If IDirPrincipal exists, store RecentFailedLoginInfo and DisabledUntil attributes to Pap
        	IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        	boolean foundExistingUser = false;
        	for (Iterator<?> it = dirSystem.getDirectoryServices().getList().iterator(); it.hasNext();) {
        		IThingID dirServiceID = (IThingID) it.next();
        		try {
        			IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);
        			IDirPrincipal dirPrincipal = dirService.getDirQueryProvider().lookupByID(0, loginName);

        			// A principal without a directory principal ID is treated as not found, and
        			// the search continues with the next service.
        			if (dirPrincipal != null && dirPrincipal.getDirectoryPrincipalID() != null) {
        				foundExistingUser = true;
        			
        				//At this point we know the user exists in directory.
        				Long disabledUntil = (Long) papBizPolicy.getAttribute(adminContext, dirPrincipal.getDirectoryURI(), providerThingID, PROPERTY_DISABLEDUNTIL);

        				Map<String,Object> attrMap = new HashMap<>();
        				String oldFailedLoginInfoValue = null;
        				
        				//User disabled - do nothing
        				if (disabledUntil != null && disabledUntil > System.currentTimeMillis()) {
        					continue;
        				}
        				//Disabled time elapsed - enable user and reset
        				else if (disabledUntil != null && disabledUntil <= System.currentTimeMillis()) {
        					attrMap.put(PROPERTY_DISABLEDUNTIL, null);
        				}
        				// User is not disabled, get old recentFailedLoginInfo
        				else {
        					oldFailedLoginInfoValue = (String) papBizPolicy.getAttribute(adminContext, dirPrincipal.getDirectoryURI(), providerThingID, PROPERTY_RECENTFAILEDLOGININFO);
        				}
        				
        				List<String> listFromCsv = (oldFailedLoginInfoValue == null) ? new ArrayList<>() :  StringTools.getListFromCsv(oldFailedLoginInfoValue);
        				// The current attempt is appended before trimming, so it counts toward the
        				// limit.
        				listFromCsv.add(String.valueOf(System.currentTimeMillis()));

        				// Cleanup oldFailedLoginInfoValue by removing failedlogins no longer in the window
        				List<String> newValueList = new ArrayList<>();		
        				// Only the last max entries are examined, which keeps the stored CSV
        				// bounded. For example, with 12 stored values and a max of 10, the scan
        				// starts at index 2. If max is 0 or less, start equals the list size,
        				// nothing is kept, and the size check below locks the user on every
        				// failure.
        				int start = Math.max(listFromCsv.size() - failedLoginMaxAttemptsInWindow, 0);//index should not be negative
        				for(int i = start; i<listFromCsv.size();i++) {
        					String value = listFromCsv.get(i);
        					// Each stored value must parse as a long. A malformed entry throws and
        					// is caught by the per-service handler below, so nothing is written
        					// for that service.
        					long longValue = Long.parseLong(value);

        					if(longValue > startTime) {
        						newValueList.add(value);
        					}
        				}

        				// Lock the user if needed
        				if(newValueList.size() >= failedLoginMaxAttemptsInWindow) {
        					// Stored as a Date, while the reads in this class cast the attribute
        					// to Long. How the principal attribute store converts between the two
        					// is not shown here.
        					attrMap.put(PROPERTY_DISABLEDUNTIL, new Date(System.currentTimeMillis() + failedLoginLockoutDuration));
        				}
        				attrMap.put(PROPERTY_RECENTFAILEDLOGININFO, StringTools.toCsv(newValueList));

        				papBizPolicy.modifyPrincipalEx(adminContext, dirPrincipal.getDirectoryURI(), providerThingID, attrMap);

        				// A null value was put for an expired lockout, so this log line fires only
        				// when a new lock was set above.
        				if (attrMap.get(PROPERTY_DISABLEDUNTIL) != null) {
        					logger.info("Disabling user: Too many failed login attempts for: " + loginName);
        				}	

        			}
        		} catch (Exception e) {
        			logger.warn(e.getMessage(), e);
        		}
        	}
        	
        	// Track failed logins of a nonexisting user in the cache and lock the name if needed
			if (!foundExistingUser) {
				Long disabledUntil = NonExistingUserFailedLogin.getDisabledUntil(loginName); 
				String oldFailedLoginInfoValue = null;

				// When a lockout is active for an unknown name, nothing is recorded. This mirrors
				// the directory branch above.
				if (disabledUntil == null || disabledUntil <= System.currentTimeMillis()) {
					// User is enabled, check to see if disabledUntil exists then the lockout
					//  timeframe has elapsed and we should delete it.
					if (disabledUntil != null && disabledUntil <= System.currentTimeMillis()) {
						NonExistingUserFailedLogin.setDisabledUntil(loginName, null);
					} 
					// User is not disabled, get recentFailedLoginInfo.
					else {
						oldFailedLoginInfoValue = NonExistingUserFailedLogin.getRecentFailedLoginInfo(loginName);
					}

					List<String> listFromCsv = (oldFailedLoginInfoValue == null) ? new ArrayList<String>()
							: StringTools.getListFromCsv(oldFailedLoginInfoValue);
					listFromCsv.add(String.valueOf(System.currentTimeMillis()));

					// Cleanup oldFailedLoginInfoValue by removing failedlogins no longer in the window
     				List<String> newValueList = new ArrayList<>();		
					int start = Math.max(listFromCsv.size() - failedLoginMaxAttemptsInWindow, 0);//index should not be negative
					for(int i = start; i<listFromCsv.size();i++) {
						String value = listFromCsv.get(i);
						long longValue = Long.parseLong(value);

						if(longValue > startTime) {
							newValueList.add(value);
						}
					}

					// Lock user if needed (Comparison is '>=' to account for appending latest attempt)
					if(newValueList.size() >= failedLoginMaxAttemptsInWindow) {
						NonExistingUserFailedLogin.setDisabledUntil(loginName, System.currentTimeMillis() + failedLoginLockoutDuration);
					}
					NonExistingUserFailedLogin.setRecentFailedLoginInfo(loginName, StringTools.toCsv(newValueList));

					// Re-reads from the cache, so this log also fires whenever a lock already set
					// is still stored.
					if (NonExistingUserFailedLogin.getDisabledUntil(loginName) != null) {
						logger.info("Disabling user: Too many failed login attempts for: " + loginName);
					}
				}
			}
    	} catch (Throwable t) {
			logger.warn(t.getMessage(), t);
		}
    }
    
    /**
     * A method to be overridden by any subclasses for handling successful login events
     * 	along with clearing any user lockout
     *
     * @param dirPrincipal
     */
    protected void handleLoginSucceeded(IDirPrincipal dirPrincipal) {

    	// Log
    	String loginName = null;
    	try {
    		loginName = dirPrincipal.getName();
			if (logger.isDebugEnabled())
	    		logger.debug(String.format("Login succeeded for user: %s", dirPrincipal.getName()));
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}

    	if (loginName != null)
    		NonExistingUserFailedLogin.clear(loginName);
    	
    	// Clear the recentFailedLoginInfo attribute from Pap if not empty
    	// Remove disabledUntil if exists
    	try {
    	
    		IThingID providerThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.user.profile");
    		
			IContext adminContext = ContextFactory.acquireContextByAlias("dir.admin.user", false, false);
	
			IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IPrincipalAttributeBizPolicy papBizPolicy = (IPrincipalAttributeBizPolicy) bizPolicyManager.getBizPolicy("principalAttribute");
			
			Map<String,Object> attrMap = new HashMap<>();
			Long disabledUntil = null;
			String oldFailedLoginInfoValue = null;
			
			oldFailedLoginInfoValue = (String) papBizPolicy.getAttribute(adminContext, dirPrincipal.getDirectoryURI(), providerThingID, PROPERTY_RECENTFAILEDLOGININFO);
			disabledUntil = (Long) papBizPolicy.getAttribute(adminContext, dirPrincipal.getDirectoryURI(), providerThingID, PROPERTY_DISABLEDUNTIL);
			
			//If recentFailedLoginInfo is not null and not empty, then remove
			if (oldFailedLoginInfoValue != null && !oldFailedLoginInfoValue.isEmpty()) {
				attrMap.put(PROPERTY_RECENTFAILEDLOGININFO, null);
			}
			
			//If disabled until is set, then remove
			if (disabledUntil != null && disabledUntil.intValue() != 0) {
  				attrMap.put(PROPERTY_DISABLEDUNTIL, null);
			}
			
			// A write only happens when there is something to clear, which avoids a profile update
			// on every successful login.
			if (!attrMap.isEmpty())
				papBizPolicy.modifyPrincipalEx(adminContext, dirPrincipal.getDirectoryURI(), providerThingID, attrMap);
    	} catch (Throwable t) {
			logger.warn(t.getMessage(), t);
		}
    }

    /**
     * Authenticates a user through the directory system mechanics.
     * 
     * @param context
     * @param mechanics
     * @param userid
     * @param password
     * @return the authenticated dir user
     * @throws PortalException
     */
    protected IDirUser _authenticateUser(
        IContext context,
        IDirSystemMechanics mechanics,
        String userid,
        String password)
        throws PortalException
    {
        return mechanics.authenticateUser(userid, password);
    }

    /**
    * Authenticates a user with a One Time Password through the directory
    * system mechanics.
    * 
    * @param context
    * @param mechanics
    * @param userid
    * @param password
    * @param otp
    * @return the authenticated dir user
    * @throws PortalException
    */
   protected IDirUser _authenticateUser(
		   IContext context,
		   IDirSystemMechanics mechanics,
		   String userid,
		   String password,
		   String otp)
				   throws PortalException
   {
	   return mechanics.authenticateUser(userid, password, otp);
   }

    /**
     * Hook for firing login events; fires none by default.
     * 
     * @param context
     * @param mechanics
     * @param dirUser
     * @throws PortalException
     */
    protected void fireEvents(
        IContext context,
        IDirSystemMechanics mechanics,
        IDirUser dirUser)
        throws PortalException
    {
    }

    public IDirUser authenticateUser(IContext context, String userid, String password, String otp) throws BizException {
        return authenticateUser(context, userid, password,  otp, true);
    }
    /**
     * Authenticates a user with a One Time Password.
     * <p>
     * The <code>userid</code> and <code>password</code> are checked. If
     * the authentication succeeds and the impersonate parameter is
     * <code>true</code> the principal is impersonated in the given
     * context. The user is returned.
     * 
     * @param context
     * @param userid
     * @param password
     * @param otp
     * @param impersonate
     * @return the authenticated (impersonated) dir user
     * @throws BizException
     */
    public IDirUser authenticateUser(IContext context, String userid, String password, String otp, boolean impersonate) throws BizException
    {
        try
        {
            IDirSystemMechanics mechanics =
                (IDirSystemMechanics) getMechanics("directorysystem");
            // A null password is rejected before reaching the mechanics and is counted as an
            // ordinary failed login by the catch block below.
            if (password == null)
            {
                throw new AuthenticationException(userid);
            }
            IDirUser dirUser =
                _authenticateUser(context, mechanics, userid, password, otp);
            if (impersonate)
            {
                IMechanicsManager mechManager =
                    PortalSystem.getComponentProvider(IMechanicsManager.class);
                IDirSystemMechanics directoryMechanics =
                    (IDirSystemMechanics) mechManager.getMechanics(
                        "directorysystem");
                // Admin status is looked up through the mechanics manager, and the result is
                // applied when impersonating in the context.
                boolean isAdmin = directoryMechanics.hasAdminRole(dirUser);

                context.impersonate(dirUser.getDirectoryPrincipalID(), isAdmin);
            }
            // Runs before fireEvents, so lockout state is already cleared when events fire.
            handleLoginSucceeded(dirUser);

            fireEvents(context, mechanics, dirUser);
            return dirUser;
        }

        catch (PortalException e)
        {
        	// TotpAuthenticationException is checked first. The AuthenticationException branch
        	// would also catch it if it is a subtype, and a wrong one-time code must not count
        	// toward lockout.
        	if (e instanceof TotpAuthenticationException)
        	{
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Totp login failed for user: %s", userid));
		    	}	
				// calls the handleTotpFailed to generate and store the secret if not already present 
				handleTotpFailed(userid);
				   
        		// TOTP failures do not count against the failed login attempt count
        	}
        	else if (e instanceof AuthenticationException)
        	{
        		handleLoginFailed(userid);
        		// remove the totpToken from the principal data in the context
        		IPrincipalData pd = context.getInternalPrincipalData();
        		if (pd instanceof IAuthInfo) {
        			IAuthInfo authInfo = (IAuthInfo) pd;
        			authInfo.remove("totpToken");
        		}
        	}

        	// Every PortalException is rethrown wrapped, including failures from impersonation or
        	// from firing events.
        	throw new BizException(e, COMMAND_NAME);
        }
    }

    /**
     * If the user does not have a shared secret (TOTP secret) saved in their profile, then 
     * generate one and save to profile.
     * 
     * @param userid
     */
    protected void handleTotpFailed(String userid) {
    	try {
			IDirPrincipal dirPrincipal = getPrincipal(userid);
			if (dirPrincipal != null) {
				IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
				IPrincipalAttributeBizPolicy papBizPolicy = (IPrincipalAttributeBizPolicy) bizPolicyManager.getBizPolicy("principalAttribute");
				IContext adminContext = ContextFactory.acquireContextByAlias("dir.admin.user", false, false);
				IThingID providerThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.user.profile");
				String sharedSecret = (String) papBizPolicy.getAttribute(adminContext, dirPrincipal.getDirectoryURI(), providerThingID, PROPERTY_TOTP_SECRET);

				if (StringTools.isEmpty(sharedSecret)) {
					// create shared secret now
					ITOTPAuthenticatorKey authKey = createSharedSecret(adminContext, dirPrincipal.getDirectoryURI().toString());
					if (authKey != null) {
						Map<String,Object> attrMap = new HashMap<>();
						attrMap.put(PROPERTY_TOTP_SECRET, authKey.getKey());
						papBizPolicy.modifyPrincipalEx(adminContext, dirPrincipal.getDirectoryURI(), providerThingID, attrMap);
					}
				}
			}			
		} catch (Exception e) {
            logger.warn(e.getMessage(), e);
		}
    }

	// Returns the first principal that has a directory principal ID. If none match, it returns
	// whatever the last lookup produced, which can be a principal without an ID or null.
	private IDirPrincipal getPrincipal(String userid) throws PortalException {		
    	IDirPrincipal dirPrincipal = null;
    	// Find the dir user for the login
    	IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		for (Iterator<?> it = dirSystem.getDirectoryServices().getList().iterator(); it.hasNext();) {
    		IThingID dirServiceID = (IThingID) it.next();
    		IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);
   			dirPrincipal = dirService.getDirQueryProvider().lookupByID(0, userid);   			
   			if (dirPrincipal != null && dirPrincipal.getDirectoryPrincipalID() != null)
   				break;
    	}
		
		return dirPrincipal;
	}
	

    /**
     * Use the totpcredentials command to generate a secure key / shared secret
     * that can be used to generate OTP tokens
     * @param ctx
     * @param userName - user's uri
     * @return shared secret (TOTP_Authenticator key) or null if the totpcredentials command is not installed
     * @throws BizException
     */
    private ITOTPAuthenticatorKey createSharedSecret(IContext ctx, String userName) throws BizException{

        ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);

        ICommand totpCredentials = cm.getCommand(ctx,"totpcredentials","wm_totpAuth");

        // If the totpcredentials command is not available, this returns null and no secret is
        // stored.
        if (totpCredentials == null){
            return null;
        }
        Map<String,Object> props = new HashMap<>();
        props.put("name", userName);

        ICommandBean bean = totpCredentials.createBean(ctx, props);

        return (ITOTPAuthenticatorKey) totpCredentials.handle(ctx, bean);
    }
}
