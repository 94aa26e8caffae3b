/*
 * Supplies endpoint details for event notifications from portal services: client properties of a
 * skin, the portal title and the front-end server URL. getProperty resolves a skin through
 * getSkinID, which falls back from the requested skin to the default notification skin and then to
 * the general default skin. When the skin has no value for a property, a localized message naming
 * the property is used instead. Failures in getProperty and getTitle are logged as warnings and
 * become fallback values rather than exceptions.
 */
package com.talrero.event.ecs;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.event.ecs.IEndpointSupport;

import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointSupport implements IEndpointSupport {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public static final String DEFAULT_NOTIFICATION_SKIN = "skin.default.notification"; // $NON-NLS-1$
   
    /**
     * configInfo must be a String skin URI or null; any other type makes the cast fail, and the
     * catch below turns that into an empty result.
     */
    public String getProperty(Object configInfo, String propName) {
        try {
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            ISkinMechanics sm = (ISkinMechanics) mm.getMechanics("wm_xt_skin"); // $NON-NLS-1$
            String property = sm.getClientProperty(getSkinID((String) configInfo), propName);
            // A missing skin property is not an error here: the caller gets the localized
            // POP.003.0152 text with the property name filled in.
            if (property == null) {
                property = getLocalizedMessage("POP.003.0152", new Object[] { propName });  // $NON-NLS-1$
            }
            return property;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        // Reached only after an exception, so an empty string means the lookup failed, not that
        // the property is blank.
        return ""; //$NON-NLS-1$   
    }

    /**
     * Returns the display name of the thing behind system.title, or the localized POP.007.0034
     * default when that URI resolves to nothing or the lookup throws.
     */
    public String getTitle() {
        try {
            IThingID thingid = (IThingID) PortalSystem.getPortalSystem().acquireURI("system.title");
            if (thingid != null) {
                return getThingName(thingid.getThing());
            }
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
        }
        return PortalSystem.localizeMessage(Framework.class, "POP.007.0034", null, false); // $NON-NLS-1$
    }


    @Override
    public String getWebServerURL() {
        IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
        return clusterProvider.getFrontEndUrl().toString();
    }

    /**
     * A null skinId and an unresolved skinId both take the same fallback path.
     */
    private IThingID getSkinID(String skinId) throws PortalException {
        IThingID skinID = null;
        if (skinId != null) {
            skinID = (IThingID) PortalSystem.getPortalSystem().acquireURI(skinId);
        }
        if (skinID == null) {
            skinID = (IThingID) PortalSystem.getPortalSystem().acquireURI(DEFAULT_NOTIFICATION_SKIN);
            // A default notification skin that is missing, invalid or not in state 1 is replaced
            // by skin.default, which is returned without further checks and may itself be null.
            if (skinID == null || !skinID.isValid() || skinID.getThing().getState() != 1) {
                skinID = (IThingID) PortalSystem.getPortalSystem().acquireURI("skin.default"); //$NON-NLS-1$
            }
        }
        return skinID;
    }
    
    /**
     * Reads the "name" list property from a view of the thing, using the mechanics registered for
     * that thing's ID.
     */
    private String getThingName(IThing thing) throws PortalException {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IViewableMechanics viewmech = (IViewableMechanics) mm.getMechanics(thing.getThingID());
        IView thingView = viewmech.view(thing.getThingID());
        return viewmech.getListProperty(thingView, "name"); //$NON-NLS-1$
    }

    /**
     * Formats the message with the default locale from the global provider and the Mech resource
     * bundle.
     */
    private String getLocalizedMessage(String key, Object[] arguments) {
        IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
        Locale locale = globalProvider.getDefaultLocale();
        ResourceBundle resources = globalProvider.getResourceLoader().getResourceBundle(Mech.class, locale);
        return globalProvider.getMessageFormatter().format(false, resources, key, arguments, locale, true);
    }


}
