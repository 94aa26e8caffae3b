/*
 * Backs the TOTP settings page. The configuration is fetched from an OSGi service on first use and
 * cached in a transient field, and the view edits it through getTotpConfiguration. updateTotp
 * saves it and redirects to the return URL; cancel redirects the same way without saving. After a
 * save the cache is cleared, so a later visit reads the stored values again.
 */
package caf.war.wm_totpauth.totpconfiguration;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.portlet.IPortletURL;
import com.talrero.portal.framework.auth.totp.ITOTPConfigService;
import com.talrero.portal.framework.auth.totp.ITOTPConfiguration;

/**
 * Page caf.war.wm_totpauth.totpconfiguration.TotpConfigurationDefaultviewView for bean map file totpconfiguration.faces
 * 
 */
@javax.faces.bean.ManagedBean (name = "TotpConfigurationDefaultviewView")
@javax.faces.bean.SessionScoped
@com.talrero.caf.faces.annotations.ExpireWithPageFlow
@com.talrero.caf.faces.annotations.DTManagedBean ( displayName = "TotpConfiguration/default", beanType=com.talrero.caf.faces.annotations.BeanType.PAGE )
public class TotpConfigurationDefaultviewView extends com.talrero.caf.faces.bean.BasePageBean {

	private static final long serialVersionUID = 1L; 

	/**
	 * Array of Binding Information for Initialize Data Binding Set
	 * Must be synchronized with portlet preferences and declarative bind sets in the following file:
	 * totpconfiguration.faces
	 * 
	 */
	private static final java.lang.String[ ][ ] INITIALIZE_PROPERTY_BINDINGS = new java.lang.String[ ][] {
	};

	/**
	 * Logical Page Action Method to perform Initialize Data Binding Set
	 */
	public java.lang.String initialize() {
	
		// A failure is both shown on the page and logged. The null outcome keeps the current view.
		try {
		    resolveDataBinding( INITIALIZE_PROPERTY_BINDINGS, null, "initialize", true, false );
		    
		} catch ( java.lang.Exception e ) {
			error( e );
			log( e );
		}
		return null;
	}


	// Returns the same object as getConfig, so edits through either name reach the cached instance
	// that gets saved.
	public ITOTPConfiguration getTotpConfiguration() throws Exception {
        return getConfig();
    }

    
    private transient ITOTPConfigService configService;
    private transient ITOTPConfiguration config;

    
    private ITOTPConfigService getConfigService() {
        if (configService == null) {
            configService = MWSServiceHelper.lookupOSGIService(ITOTPConfigService.class);
        }
        return configService;
    }
    
    public ITOTPConfiguration getConfig() throws Exception {
        if (config == null) {
            config = getConfigService().getConfiguration();
        }
        return config;
    }

    // Reads through getConfig rather than the bare field, so the configuration is loaded if none
    // is cached and the save works even if the page never rendered it.
    public String updateConfiguration() throws Exception {
        getConfigService().updateConfiguration(getConfig());
        // Reset
        config = null;
        return null;
    }


    // The save happens before the redirect; if updateConfiguration throws, no redirect is sent.
    public String updateTotp() throws Exception {
        updateConfiguration();

        IPortletURL portletURL = getReturnURL();
        getFacesContext().getExternalContext().redirect(portletURL.toString());
        return null;
    }

    public String cancel() throws Exception {
        IPortletURL portletURL = getReturnURL();
        getFacesContext().getExternalContext().redirect(portletURL.toString());
        return null;
    }

    // Starts from a render URL and clears its parameters and state, so the redirect carries
    // nothing from this portlet and only the base URL decides the target page.
    private IPortletURL getReturnURL() throws Exception {
        IPortletURL portletURL = createRenderUrl();
        portletURL.clearParameters();
        portletURL.clearState();
        portletURL.setBaseURL("/webm.apps.tasks.admin.my-webmethods");
        return portletURL;
    }

}
