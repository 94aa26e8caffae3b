package com.talrero.portal.portlet.wm_xt_sysdirsvc.service;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.ISystemPasswordComplexityPolicy;
import com.talrero.portal.service.dir.impl.DirConfig;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import org.slf4j.Logger;

/**
 * For System Dir Service specific overrides of DirConfig
 */
public class SystemDirConfig extends DirConfig
{
    /**
     * Shared by the static loaders and the instance code.
     */
    private static Logger logger = LoggingUtils.getLogger( SystemDirConfig.class, "directory", "sysdirsvc" );

    /**
     * Default impl that does not impose any password restrictions.
     */
    protected final static class NoRestrictionsSystemPasswordComplexityPolicy 
        implements ISystemPasswordComplexityPolicy 
    {
        /**
         * Accepts any password and never throws.
         */
        public void checkPasswordForNewUser(String newPassword) throws InvalidPasswordException
        {
        }

        public void checkPasswordForExistingUser(IDirPrincipal user, String newPassword)
        {
        }

        /**
         * -1 is returned for every user.
         */
        public long getPasswordExpirationDuration( IDirPrincipal user )
        {
            return -1;
        }

        /**
         * An empty pattern text, because no rule applies.
         */
        public String getPasswordPatternText()
        {
            return "";// For Default case when no restrictions applicable
        }
    }

    /**
     * Filled lazily on the first call to getPasswordComplexityPolicy(), then reused. There is no
     * lock, so concurrent first calls may each build a policy.
     */
    private ISystemPasswordComplexityPolicy pwdComplexityPolicy = null;

    /**
     * @param dirSvc the DirService that is using this DirConfig object
     */
    public SystemDirConfig( DirService dirSvc )
    {
        super( dirSvc );
    }

	/**
	 * Resolves a policy by OSGi component.name first, then by class name. Returns null for an
	 * empty or null name, when nothing matches, or when any Throwable occurs, which is logged and
	 * swallowed.
	 */
	public static ISystemPasswordComplexityPolicy getPasswordComplexityPolicy(String passwordComplexityName) {

		ISystemPasswordComplexityPolicy result = null;
		try {
			if ( StringTools.notEmpty(passwordComplexityName) ) {

				// First, try to grab as OSGI component, if possible
				result = loadPasswordComplexityOsgi(passwordComplexityName);

				if (result == null) {

					// Not OSGI based, let's try from the ClassLoader
					result = loadPasswordComplexityFromCL(passwordComplexityName);
				}
			}
		} catch (Throwable t) {
			logger.warn("Failed to load ISystemPasswordComplexityPolicy class.", t);
		}
		return result;
	}


    /**
     * Returns the cached policy, or loads it from the passwordComplexity preference. A missing,
     * unloadable or wrong-typed class falls back to the no-restrictions policy, so this never
     * returns null.
     */
    public ISystemPasswordComplexityPolicy getPasswordComplexityPolicy()
    {
        if (pwdComplexityPolicy != null)
        {
            return pwdComplexityPolicy;
        }
        // if not defined yet, try to load it
        String pwdComplexity = null;
        try
        {
            // from preferences
            pwdComplexity = getPropertyAsString("passwordComplexity", null);
            pwdComplexityPolicy = getPasswordComplexityPolicy(pwdComplexity);
        }
        catch (Throwable t)
        {
            logger.warn("Failed to load ISystemPasswordComplexityPolicy class.", t);
        }

        // handle exceptions as no restrictions
        if (pwdComplexityPolicy == null)
        {
            pwdComplexityPolicy = new NoRestrictionsSystemPasswordComplexityPolicy();
        }
        return pwdComplexityPolicy;
    }

	/**
	 * Outside an OSGi runtime this returns null, so the class loader path is used next. The name
	 * is put into the LDAP-style filter as given, so special filter characters in it change the
	 * filter.
	 */
	private static ISystemPasswordComplexityPolicy loadPasswordComplexityOsgi(
			String passwordComplexityName) {

		// Only look up OSGI services when running in an OSGI runtime.
		if (RuntimeUtil.isInOsgiRuntime()) {

			// Try to load class to OSGI as a service component
			return MWSServiceHelper.lookupOSGIService(ISystemPasswordComplexityPolicy.class, "(component.name="
					+ passwordComplexityName + ")", 0);
		} else {
			return null;
		}
	}

	/**
	 * Tries DirConfig's class loader, then ObjectUtil.getClass if that loader throws. The class
	 * needs an accessible no-arg constructor. Returns null if the instance does not implement the
	 * policy interface.
	 */
	private static ISystemPasswordComplexityPolicy loadPasswordComplexityFromCL(
			String passwordComplexityName) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {

		Class<?> passwordComplexityClass = null;

		// 1.1 try current class loader first
		try {
			passwordComplexityClass = DirConfig.class.getClassLoader().loadClass(passwordComplexityName);
		} catch (Exception ex) {
			// 1.2 then the generic loading mechanism
			passwordComplexityClass = ObjectUtil.getClass(passwordComplexityName);
		}

		if (passwordComplexityClass != null) {
			// newInstance exceptions propagate to the static caller, which logs them and returns
			// null.
			Object o = passwordComplexityClass.newInstance();
			if (o instanceof ISystemPasswordComplexityPolicy) {
				return (ISystemPasswordComplexityPolicy) o;
			}
		}
		return null;
	}
}
