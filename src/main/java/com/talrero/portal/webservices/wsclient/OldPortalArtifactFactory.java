package com.talrero.portal.webservices.wsclient;

import com.talrero.caf.wsclient.saml.IArtifactFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.resources.Webservices;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.spi.ISamlSecurityService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides SAML artifacts for webMethods Portal/MWS
*/
public class OldPortalArtifactFactory implements IArtifactFactory {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Returns the SAML security artifact for the user performing the current request. 
     * If the SAML security service is not available, it will throw an exception.
     * 
     * @return String the artifact that can be used by a WS client
     */
	public String getArtifact() {
		// A missing security service surfaces as a PortalException, so it is logged and rethrown
		// unchecked like any other portal failure; callers never get null from this method.
		try {
			IContext context = getContext();
			IThingID thingID = context.getUserID();
			ISamlSecurityService ss = getSecurityService();
			// The service is looked up by the "saml.security.service" URI on every call, so its
			// absence is detected per request rather than once at start-up.
			if (ss==null)
				throw new PortalException(Webservices.class,"POP.009.0006");

			// The artifact is generated for the user of the context acquired for the current
			// request.
			return ss.generateSecurityArtifact(thingID);
		} catch (PortalException e) {
            logger.error(e.getMessage(),e);
            throw new RuntimeException(e);
		} 
	}

    /**
     * Not supported by this factory; always returns null.
     */
    public String getAssertion()
    {
        return null;
    }

    /**
     * Not supported by this factory; always returns null.
     */
    public String validateAssertion(String assertion)
     {
         return null;
     }

    /**
     * Not supported by this factory; always returns null.
     */
    public String getAssertion(int samlVersion)
    {
        return null;
    }

    /**
     * Not supported by this factory; always returns null.
     */
    public String getAssertion(String user)
    {
        return null;
    }

    /**
     * Not supported by this factory; always returns null.
     */
    public String getAssertion(String user, int samlVersion)
    {
        return null;
    }

    /**
     * Not supported by this factory; always returns null.
     */
    public String getAssertion(String user, int samlVersion, boolean encode)
    {
        return null;
    }

    /**
     * Not supported by this factory; always returns null.
     */
    public String getAssertion(String user, String[] groups, Map<String, String> roles)
    {
    	return null;
    }

    /**
     * Not supported by this factory; always returns null.
     */
    public String getAssertion(String user, String[] groups, Map<String, String> roles, Map<String, String> attributes)
    {
    	return null;
    }
	
	/**
	 * Unlike getArtifact, failures here are swallowed: any exception, including a missing user or
	 * thing, is logged and null is returned.
	 */
	public String getAssociatedUser() {
		try {
			IContext context = getContext();
			return context.getUserID().getThing().getName();
		} catch (Exception e) {
			logger.error("Failed to get the user associated with the SAML artifact",e);
			return null;
		}
	}
	
	public Map<String,String> validateSAMLResponse(HttpServletRequest request, String samlRespParamName) {
		return null;
	}
	
	private ISamlSecurityService getSecurityService() throws PortalException {
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class); 
		// The service is resolved in two steps: the URI gives a thing ID, and the directory system
		// maps that ID to the security service instance.
		IThingID thingID = (IThingID)PortalSystem.getPortalSystem().acquireURI("saml.security.service");
		return (ISamlSecurityService)dirSystem.getSecurityServiceFromThingID(thingID);
	}
	
	private IContext getContext() throws PortalException {
		// Acquires the context for the current request with the flag set to true; getArtifact and
		// getAssociatedUser both depend on it carrying the requesting user.
		return ContextFactory.acquireContext(true);
	}
}
