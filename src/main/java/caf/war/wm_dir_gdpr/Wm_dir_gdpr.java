/*
 * Application-scoped managed bean shared by the GDPR portlet beans. Its constructor only calls the
 * base constructor and then sets the category name and sub-category name that the base bean keeps.
 */
package caf.war.wm_dir_gdpr;

/**
 * Application caf.war.wm_dir_gdpr for bean map file Wm_dir_gdpr
 * 
 */
@javax.faces.bean.ManagedBean (name = "Wm_dir_gdpr")
@javax.faces.bean.ApplicationScoped
@com.talrero.caf.faces.annotations.DTManagedBean ( displayName = "wm_dir_gdpr", beanType=com.talrero.caf.faces.annotations.BeanType.APPLICATION )
public class Wm_dir_gdpr extends com.talrero.caf.faces.bean.BaseApplicationBean {

    /**
     * Default Constructor for caf.war.wm_dir_gdpr.Wm_dir_gdpr
     * 
     */
    public Wm_dir_gdpr() {
    	super();
        setCategoryName( "CafApplication" );
        setSubCategoryName( "wm_dir_gdpr" );
    }
    
}
