package com.talrero.portal.framework.portletcontainer.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletPreferencesPropertyBag;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.impl.PortletInfo;
import com.talrero.portal.service.portlet.impl.PortletType;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.IPropertyBag;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle JSR 168 specific rules wrt portlets.
 */
public class JSR168PortletType extends PortletType {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Kept only for its runtime class: setProperties compares against it to spot maps wrapped by
     * Collections.unmodifiableMap.
     */
    static final Map<?, ?> unmodifiableMap = Collections.unmodifiableMap(new HashMap());

    public JSR168PortletType() {
    }

    /**
     * init with the already parsed conetent
     *
     * @param componentData The portlet info
     * @param phase         The phase of initialization
     */
    public void init(IComponentData componentData, String phase) throws InitializationException {
        super.init(componentData, phase);
        PortletInfo portletInfo = (PortletInfo) componentData;
        // These names decide which keys setProperties writes into the thing's stored info.
        m_instancePropNames = portletInfo.getPropertyNames(2);
    }

    /**
     * Returns the properties of a particular instance of the current portlet type
     *
     * @param portletUri The join key
     * @param userId     if specified user properties will be included
     * @param bag        The property bag
     * @return the map of properties, including type, instance and user props
     * @throws PortalException
     */
    public Map<String, Object> getProperties(IURI portletUri, IThingID userId, IPropertyBag bag) throws PortalException {
        // The bag is filled in this order: defaults, stored instance info, name and description,
        // user data, type properties, then uri.
        if (bag == null) {
            bag = new PortletPreferencesPropertyBag(m_defaultProps);
        } else {
            bag.setProperties(m_defaultProps);
        }
        try {
            // Only an IThingID has stored instance and user data. Any other URI gets only the
            // defaults, the type properties and uri.
            if (portletUri != null && portletUri instanceof IThingID) {
                IThingID thingID = (IThingID) portletUri;
                bag.setProperty("id", String.valueOf(thingID.getDbID()));
                // Only type IDs 9 and 50 load stored info, but "id" is set for every IThingID.
                if (thingID.getTypeID() == 9 || thingID.getTypeID() == 50) {
                    IThing thing = thingID.getThing();
                    if (thing != null) {
                        String info = thing.getInfo();
                        if (info != null) {
                            // The info is parsed by a PortletPreferencesPropertyBag. Any other bag
                            // gets the parsed values copied in through setProperties.
                            if (bag instanceof PortletPreferencesPropertyBag) {
                                bag.load(info);
                            } else {
                                PortletPreferencesPropertyBag p = new PortletPreferencesPropertyBag();
                                p.load(info);
                                bag.setProperties(p.getProperties());
                            }
                        }
                        // Set after the info is loaded, so these keys are written after any
                        // same-named keys from the info.
                        bag.setProperty("name", thing.getName());
                        bag.setProperty("description", thing.getDescription());
                    }
                }
                // User data is read for every IThingID, whatever its type ID.
                if (userId != null) {
                    IUser userThing = (IUser) userId.getThing();

                    if (userThing != null) {
                        String info = (String) userThing.getPortletData(thingID);
                        if (bag instanceof PortletPreferencesPropertyBag) {
                            bag.load(info);
                        } else {
                            PortletPreferencesPropertyBag p = new PortletPreferencesPropertyBag();
                            p.load(info);
                            bag.setProperties(p.getProperties());
                        }
                    }
                }
            }
            // Type properties are applied after the instance and user data.
            bag.setProperties(m_typeProps);
            if (portletUri != null) {
                bag.setProperty("uri", portletUri.toString());
            }
            return bag.getProperties();
        } catch (IOException ioe) {
            // IOException from load is rethrown as PortalException.
            throw new PortalException(ioe);
        }
    }

    /**
     * Sets the properties for the portlet instance image of the current portlet type, the properties should
     * besanitized before calling this method The system will gather the difference map and raise an event
     * on the portlet resource.
     *
     * @param portletUri The join key
     * @param userId     if specified user will be included, note that this is assumed to be this being
     *                   ran in the context of that user
     * @param properties The properties to set
     * @return The diff
     * @throws PortalException
     */
    public DifferenceMap setProperties(IURI portletUri, IThingID userId, Map<String, Object> properties) throws PortalException {
        // A null URI returns null rather than an empty diff.
        if (portletUri == null) {
            return null;
        }
        if (!(portletUri instanceof IThingID))
            throw new PortalException(Service.class, "POP.004.0109");
        if (logger.isDebugEnabled()) {
            logger.debug("setProperties for " + portletUri, StringTools.toString(properties));
        }
        IThingID thingID = (IThingID) portletUri;
        DifferenceMap diff = new DifferenceMap();
        boolean modified = false;
        // Only type 9 with an existing thing is written here. Every other case, including type 50,
        // goes to the superclass.
        if (thingID.getTypeID() == 9 && thingID.getThing() != null) {
            // The exact class match copies only maps from Collections.unmodifiableMap. The
            // MapUtils calls below then get a HashMap instead of the read-only wrapper.
            if (properties != null && unmodifiableMap.getClass().equals(properties.getClass())) {
                properties = new HashMap<>(properties);
            }
            try {
                // Once this runs, the finally block refreshes the local thing on every exit,
                // including exceptions.
                IThing thing = thingID.getMetaContext().getThingService().getThingFromIDForUpdate(thingID);
                Map<String, Object> newInstanceProps = MapUtils.getSubMapForKeys(m_instancePropNames, properties, true, true);
                // wiring props can come in as wiring.* and they need to be separated out.
                Map<String, Object> wiringProps = MapUtils.getSubMapForPrefixedKeys("wiring.", properties, true);
                newInstanceProps.putAll(wiringProps);
                PortletPreferencesPropertyBag oldP = new PortletPreferencesPropertyBag();
                oldP.load(thing.getInfo());
                Map<String, Object> oldInstnaceProps = oldP.getProperties();
                // Only keys present in newInstanceProps are compared. Old keys missing from
                // properties never show up in the diff. For example, old {a=1,b=2} and new {a=3}
                // give a diff over a only.
                diff.putAll(MapUtils.getDifference(newInstanceProps.keySet().iterator(), oldInstnaceProps, newInstanceProps));
                modified = diff.size() > 0;
                if (modified) {
                    PortletPreferencesPropertyBag newP = new PortletPreferencesPropertyBag(newInstanceProps);
                    // New values are laid over the loaded info, so stored keys that were not
                    // supplied are kept.
                    oldP.setProperties(newP.getProperties());
                    String info = oldP.save();
                    thing.setInfo(info);
                }
                // The user data is keyed by the portlet thing ID, the same key getProperties reads
                // with.
                if (userId != null && userId.getThing() != null) {
                    IUser userThing = (IUser) userId.getThing();
                    Map<String, Object> newUserProps = MapUtils.getSubMapForKeys(m_userPropNames, properties, true, true);
                    oldP = new PortletPreferencesPropertyBag();
                    oldP.load((String) userThing.getPortletData(thingID));
                    Map<String, Object> oldUserProps = oldP.getProperties();
                    DifferenceMap dm = MapUtils.getDifference(Arrays.asList(m_userPropNames), oldUserProps, newUserProps);
                    diff.putAll(dm);
                    modified = dm.size() > 0;
                    if (modified) {
                        // Starts from the old user values so user keys that were not supplied
                        // survive the save.
                        Map<String, Object> combinedProps = new HashMap<String, Object>(oldUserProps);
                        combinedProps.putAll(newUserProps);
                        PortletPreferencesPropertyBag p = new PortletPreferencesPropertyBag(combinedProps);
                        String userInfo = p.save();
                        userThing.setPortletData(thing.getThingID(), userInfo);
                    }
                }

            } catch (IOException ioe) {
                throw new PortalException(ioe);
            } finally {
                thingID.getMetaContext().getThingService().refreshLocalThingOnly(thingID);
            }
        } else {
            // The superclass result is returned as the diff.
            diff = super.setProperties(portletUri, userId, properties);

        }
        logger.debug("Difference: " + diff);
        return diff;
    }
}
