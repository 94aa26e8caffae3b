/*
 * Chooses the TOTP authenticator used to create user credentials. getProvider reads the TOTP
 * configuration and tries the user service it names. If that yields nothing, it falls back to a
 * GoogleAuthProvider built from the same configuration. In library mode the named service is
 * instantiated as a class by reflection; otherwise it is looked up in the OSGi service registry,
 * first by its name property and then by its component name.
 */
package com.talrero.portal.portlet.wm_totpauth;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.auth.totp.ITOTPAuthenticator;
import com.talrero.portal.framework.auth.totp.ITOTPConfiguration;
import com.talrero.portal.portlet.wm_totpauth.model.impl.GoogleAuthProvider;
import com.talrero.portal.portlet.wm_totpauth.model.impl.TotpConfigUtil;
import com.talrero.portal.portlet.wm_totpauth.resources.TotpResources;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class TotpManger
{
    /**
     * The first placeholder is the property key and the second its value, so name and myAuth give
     * (&(objectClass=com.talrero.portal.framework.auth.totp.ITOTPAuthenticator)(name=myAuth)).
     */
    private static final String FILTER = "(&(objectClass=" + ITOTPAuthenticator.class.getName() + ")(%s=%s))";

    private static TotpManger instance;

    public static TotpManger getInstance()
    {
        // The instance is created lazily on the first call.
        if (instance == null)
        {
                if (instance == null)
                {
                    instance = new TotpManger();
                }

        }

        return instance;
    }

    private TotpManger()
    {

    }

    public ITOTPAuthenticator getProvider() throws Exception
    {

        ITOTPConfiguration config = TotpConfigUtil.getTotpConfiguration();

        // A missing configuration throws instead of falling back to the default provider, so
        // getSecretKey returns null in that case.
        if (config == null) throw new TotpException("No suitable TOTP configuration found!");

        ITOTPAuthenticator provider = getUserService(config);

        // Used both when no service name is configured and when the named service is not found.
        if (provider == null)
        {
            provider = new GoogleAuthProvider(config);
        }

        return provider;
    }

    private ITOTPAuthenticator lookupService(String name, String filter) throws Exception
    {
        // Queries the registry through the bundle that loaded ITOTPAuthenticator.
        BundleContext bundleContext = FrameworkUtil.getBundle(ITOTPAuthenticator.class).getBundleContext();
        ServiceReference<?>[] references = bundleContext.getServiceReferences((String) null, filter);

        // When several services match, the first reference in the returned array is used; null
        // means none matched.
        if ((references != null) && (references.length > 0))
        {
            return (ITOTPAuthenticator) bundleContext.getService(references[0]);
        }
        return null;
    }

    private ITOTPAuthenticator getUserService(ITOTPConfiguration config) throws Exception
    {
        // Library mode is on whenever this system property is set, whatever its value.
        boolean libMode = System.getProperty("com.talrero.library.mode") != null;
        String serviceName = config.getUserServiceName();
        ITOTPAuthenticator dataService = null;

        // An empty service name leaves dataService null, which sends getProvider to its default.
        if (StringTools.notEmpty(serviceName))
        {
            if (libMode)
            {
                try
                {
                    dataService = (ITOTPAuthenticator) (Class.forName(serviceName)).newInstance();
                } catch (Throwable e)
                {
                    // Any failure to load, instantiate or cast the class, including a class that
                    // is not an ITOTPAuthenticator, is reported as a PortalException naming the
                    // service.
                    throw new PortalException(TotpResources.class, "POP.012.0003.wm_totpauth", new Object[] { serviceName });
                }
            } else
            {
                // look up by service name first, then by component name
                dataService = lookupService(serviceName, String.format(FILTER, "name", serviceName));
                if (dataService == null)
                    dataService = lookupService(serviceName, String.format(FILTER, "component.name", serviceName));
            }
        }

        return dataService;
    }
}
