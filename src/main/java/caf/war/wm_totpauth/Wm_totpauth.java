/*
 * Application-scoped managed bean for the TOTP configuration portlet. Its constructor calls the
 * base constructor and then sets the category and sub-category names stored by the base bean.
 */
package caf.war.wm_totpauth;

/**
 * Application caf.war.wm_totpauth for bean map file Wm_totpauth
 * 
 */
@javax.faces.bean.ManagedBean (name = "Wm_totpauth")
@javax.faces.bean.ApplicationScoped
@com.talrero.caf.faces.annotations.DTManagedBean ( displayName = "wm_totpauth", beanType=com.talrero.caf.faces.annotations.BeanType.APPLICATION )
public class Wm_totpauth extends com.talrero.caf.faces.bean.BaseApplicationBean {

    /**
     * Default Constructor for caf.war.wm_totpauth.Wm_totpauth
     * 
     */
    public Wm_totpauth() {
    	super();
        setCategoryName( "CafApplication" );
        setSubCategoryName( "wm_totpauth" );
    }
    
}
