package caf.war.wm_totpauth.totpconfiguration;

/**
 * Portlet caf.war.wm_totpauth.totpconfiguration.TotpConfiguration for bean map file totpconfiguration.faces
 * 
 */
@javax.faces.bean.ManagedBean (name = "TotpConfiguration")
@javax.faces.bean.SessionScoped
@com.talrero.caf.faces.annotations.ExpireWithPageFlow
@com.talrero.caf.faces.annotations.DTManagedBean ( displayName = "TotpConfiguration", beanType=com.talrero.caf.faces.annotations.BeanType.PORTLET )
public class TotpConfiguration extends com.talrero.caf.faces.bean.BaseFacesPreferencesBean {

    /**
     * Names of portlet preference attributes
     * Must be bound to portlet preferences in bindings file
     * Default value: {}
     */
    public static final java.lang.String[ ] PREFERENCES_NAMES = new java.lang.String[ ] {};

    /**
     * Default Constructor for caf.war.wm_totpauth.totpconfiguration.TotpConfiguration
     * 
     */
    public TotpConfiguration() {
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
	 * Bind to CAF bean scoped to caf.war.wm_totpauth.Wm_totpauth
	 */
	private transient caf.war.wm_totpauth.Wm_totpauth wm_totpauth = null;
	// Resolved lazily through the expression on first use and cached; the field is transient, so
	// it is resolved again after deserialization.
	public caf.war.wm_totpauth.Wm_totpauth getWm_totpauth() {
		if ( wm_totpauth == null ) {
			wm_totpauth = ( caf.war.wm_totpauth.Wm_totpauth ) resolveExpression( "#{Wm_totpauth}" );
		}
		return wm_totpauth;
	}
   
    
}
