/*
 * Backs the GDPR configuration page. It fetches the configuration object from an OSGi service,
 * exposes its update and delete notification settings to the view, and writes edits back. The
 * service and the configuration are cached in transient fields, so they are looked up on first use
 * and again after the session bean is deserialized. updateConfiguration sends the cached object to
 * the service and then clears it, so the next read fetches fresh data. A select-item provider and
 * currentNotificationType together decide which of the two notification panels the page shows.
 */
package caf.war.wm_dir_gdpr.gdprconfigportlet;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.faces.data.object.DefaultSelectItemGroupProvider;
import com.talrero.caf.faces.data.object.ResourceBundleContentProvider;
import com.talrero.portal.service.dir.IUserPrivacyService.NotificationType;
import com.talrero.portal.service.dir.gdpr.IGdprConfig;
import com.talrero.portal.service.dir.gdpr.IGdprConfigService;
import com.talrero.portal.service.dir.gdpr.IGdprNotification;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Page caf.war.wm_dir_gdpr.gdprconfigportlet.GdprConfigPortletDefaultviewView for bean map file gdprconfigportlet.faces
 * 
 */
@javax.faces.bean.ManagedBean (name = "GdprConfigPortletDefaultviewView")
@javax.faces.bean.SessionScoped
@com.talrero.caf.faces.annotations.ExpireWithPageFlow
@com.talrero.caf.faces.annotations.DTManagedBean ( displayName = "GdprConfigPortlet/default", beanType=com.talrero.caf.faces.annotations.BeanType.PAGE )
public class GdprConfigPortletDefaultviewView extends com.talrero.caf.faces.bean.BasePageBean {

	private static final long serialVersionUID = 1L; 

	/**
	 * Array of Binding Information for Initialize Data Binding Set
	 * Must be synchronized with portlet preferences and declarative bind sets in the following file:
	 * gdprconfigportlet.faces
	 * 
	 */
	private static final java.lang.String[ ][ ] INITIALIZE_PROPERTY_BINDINGS = new java.lang.String[ ][] {
	};

	/**
	 * Logical Page Action Method to perform Initialize Data Binding Set
	 */
	public java.lang.String initialize() {
	
		// A failure is both reported on the page through error and written to the log. The null
		// outcome keeps JSF on the current view.
		try {
		    resolveDataBinding( INITIALIZE_PROPERTY_BINDINGS, null, "initialize", true, false );
		    
		} catch ( java.lang.Exception e ) {
			error( e );
			log( e );
		}
		return null;
	}

	/**
	 * Return handle to CAF bean of type caf.war.wm_dir_gdpr.gdprconfigportlet.GdprConfigPortlet
	 */
	private transient caf.war.wm_dir_gdpr.gdprconfigportlet.GdprConfigPortlet gdprConfigPortlet = null;
	// Resolves the portlet bean through the EL expression only once per instance. The portlet bean
	// supplies the resource bundle used for the notification labels.
	public caf.war.wm_dir_gdpr.gdprconfigportlet.GdprConfigPortlet getGdprConfigPortlet() {
		if ( gdprConfigPortlet == null ) {
			gdprConfigPortlet = ( caf.war.wm_dir_gdpr.gdprconfigportlet.GdprConfigPortlet ) resolveExpression( "#{GdprConfigPortlet}" );
		}
		return gdprConfigPortlet;
	}


    // Both fields are transient, so neither survives session serialization; the getters below fill
    // them again whenever they are null.
    private transient IGdprConfigService configService;
    private transient IGdprConfig config;

    
    private IGdprConfigService getConfigService() {
        if (configService == null) {
            configService = MWSServiceHelper.lookupOSGIService(IGdprConfigService.class);
        }
        return configService;
    }
    
    // Caches the configuration until updateConfiguration clears it, so every getter on this page
    // reads and edits the same object within one edit cycle.
    public IGdprConfig getConfig() throws Exception {
        if (config == null) {
            config = getConfigService().getConfig();
        }
        return config;
    }

    
    // Both notification getters read from the cached configuration, so edits made through them
    // land in the object that updateConfiguration saves.
    public IGdprNotification getUpdateNotificationConfig() throws Exception {
        return getConfig().getNotificationConfig(NotificationType.ATTRIBUTES_UPDATED);
    }
    
    public IGdprNotification getDeleteNotificationConfig() throws Exception {
        return getConfig().getNotificationConfig(NotificationType.DELETED);
    }

    // Passes the config field as it is, so getConfig must have run earlier, as the notification
    // getters do when the page renders. Clearing the field afterwards forces a fresh fetch on the
    // next read.
    public String updateConfiguration() throws Exception {
        getConfigService().updateConfig(config);
        // Reset
        config = null;
        return null;
    }

    // Notification Type Provider
    private DefaultSelectItemGroupProvider notificationTypeProvider;

    // Builds the two-entry list once and reuses it. Each SelectItem value is the NotificationType
    // constant itself, and its label comes from the portlet resource bundle.
    public DefaultSelectItemGroupProvider getNotificationTypeProvider() {
        // Create the data providers
        if(notificationTypeProvider == null) {
            // Get the labels from the resource bundle
            ResourceBundleContentProvider rb = getGdprConfigPortlet().getPortletResourcesProvider();
    
            List<SelectItem> tmp = new ArrayList<SelectItem>();
            tmp.add( new SelectItem(NotificationType.ATTRIBUTES_UPDATED, (String) rb.getValue("g11n.GDPRConfiguration.default.notification.update")));
            tmp.add( new SelectItem(NotificationType.DELETED, (String) rb.getValue("g11n.GDPRConfiguration.default.notification.delete")));

            notificationTypeProvider = new DefaultSelectItemGroupProvider(tmp);
        }
        
        return notificationTypeProvider;
    }

    // Starts on ATTRIBUTES_UPDATED, so the update notification panel shows until the user picks
    // the other type.
    private NotificationType currentNotificationType = NotificationType.ATTRIBUTES_UPDATED;

    public NotificationType getCurrentNotificationType() {
        return currentNotificationType;
    }

    public void setCurrentNotificationType(NotificationType currentNotificationType) {
        this.currentNotificationType = currentNotificationType;
    }
    
    // For either value the provider offers, exactly one of these two flags is true. A null
    // selection makes both false, because equals is called on the constant and not on the field.
    public boolean isShowUpdateNotification() {
        return NotificationType.ATTRIBUTES_UPDATED.equals(currentNotificationType);
    }

    public boolean isShowDeleteNotification() {
        return NotificationType.DELETED.equals(currentNotificationType);
    }

}
