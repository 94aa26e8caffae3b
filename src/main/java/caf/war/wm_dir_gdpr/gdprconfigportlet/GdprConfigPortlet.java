package caf.war.wm_dir_gdpr.gdprconfigportlet;

/**
 * Portlet caf.war.wm_dir_gdpr.gdprconfigportlet.GdprConfigPortlet for bean map file gdprconfigportlet.faces
 * 
 */
@javax.faces.bean.ManagedBean (name = "GdprConfigPortlet")
@javax.faces.bean.SessionScoped
@com.talrero.caf.faces.annotations.ExpireWithPageFlow
@com.talrero.caf.faces.annotations.DTManagedBean ( displayName = "GdprConfigPortlet", beanType=com.talrero.caf.faces.annotations.BeanType.PORTLET )
public class GdprConfigPortlet extends com.talrero.caf.faces.bean.BaseFacesPreferencesBean {

    /**
     * Names of portlet preference attributes
     * Must be bound to portlet preferences in bindings file
     * Default value: {}
     */
    public static final java.lang.String[ ] PREFERENCES_NAMES = new java.lang.String[ ] {};

    /**
     * Default Constructor for caf.war.wm_dir_gdpr.gdprconfigportlet.GdprConfigPortlet
     * 
     */
    public GdprConfigPortlet() {
        super( PREFERENCES_NAMES );
    }
    
    /**
     * Update and store portlet preferences
     */
    public void storePreferences() throws java.lang.Exception {
    	
    	// Pending preference edits are applied to the preferences object first, so store()
    	// persists the updated values.
    	updatePreferences();
    	javax.portlet.PortletPreferences preferences = getPreferences();
    	preferences.store();
    }
    
    

	/**
	 * Bind to CAF bean scoped to caf.war.wm_dir_gdpr.Wm_dir_gdpr
	 */
	private transient caf.war.wm_dir_gdpr.Wm_dir_gdpr wm_dir_gdpr = null;
	// Resolved lazily through the expression on first use and cached; the field is transient, so
	// after deserialization it is resolved again.
	public caf.war.wm_dir_gdpr.Wm_dir_gdpr getWm_dir_gdpr() {
		if ( wm_dir_gdpr == null ) {
			wm_dir_gdpr = ( caf.war.wm_dir_gdpr.Wm_dir_gdpr ) resolveExpression( "#{Wm_dir_gdpr}" );
		}
		return wm_dir_gdpr;
	}
   
    
}
