package com.talrero.portal.mech.subscription;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IPortal2ThingsEvent;
import com.talrero.portal.event.IPortal3ThingsEvent;
import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.subscription.ISubscription;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.notification.delivery.IDigestDeliveryEvent;
import com.talrero.portal.service.notification.delivery.INotificationSourceEvent;
import com.talrero.portal.service.notification.delivery.ISubscriptionDeliveryEvent;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lazily builds the text a notification template needs about one event: the subject thing, its
 * parent and old parent, the acting user, the event time and skin values. Each value is read from
 * the portal once and then kept in a field. An instance holds the state of one event and one
 * locale, so it should not be shared between events.
 */
public class NotificationHelper {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public static final String DEFAULT_NOTIFICATION_SKIN = "skin.default.notification";

    /**
     * A Locale whose language, country and variant are all empty strings.
     */
    protected static final Locale EMPTY_LOCALE = new Locale("", "", "");

    protected DateFormat m_fullDateFormat = null;
    protected DateFormat m_shortDateFormat = null;
    protected String     m_frontEndURL = null;
    protected String     m_webServer = null;

    protected IThingID                   m_skinID = null;
    protected INotificationSourceEvent   m_notEvent = null;
    protected IDigestDeliveryEvent       m_digestEvent = null;
    protected IPortalEvent               m_portalEvent = null;
    protected IThingID                   m_thingID = null;
    protected IThingID                   m_parentID = null;
    protected IThingID                   m_oldParentID = null;
    protected String                     m_thingType = null;
    protected String                     m_thingURL = null;
    protected String                     m_thingName = null;
    protected String                     m_thingDescription = null;
    protected String                     m_parentURL = null;
    protected String                     m_parentName = null;
    protected String                     m_oldParentURL = null;
    protected String                     m_oldParentName = null;

    protected String                     m_userName = null;
    protected String                     m_userURL = null;
    protected String                     m_time = null;
    protected Locale                     m_locale = null;
    protected String                     m_language = null;

    /**
     * Constructor.
     */
    public NotificationHelper() {
        super();
    }

    /**
     * Constructor.
     *
     * @param event      the subscription notification delivery event
     * @param locale     the user locale.
     * @throws PortalException
     */
    public NotificationHelper(INotificationSourceEvent event, Locale locale) throws PortalException {
        this();
        init(event, locale);
    }

    /**
     * Initialize the NotificationHelper.
     *
     * @param event      the subscription notification delivery event
     * @param locale     the user locale.
     * @throws PortalException
     */
    public void init(INotificationSourceEvent event, Locale locale) throws PortalException {
        m_notEvent = event;
        m_locale = locale;
        // The locale is required here, because a null locale fails at this call. The language code
        // it yields is used later to pick a localized description of a type.
        m_language = locale.getLanguage();

        // A delivery event may be both a subscription event and a digest event. Both branches can
        // run, and in that case the digest's subscribed resource replaces the thing taken from the
        // source event.
        if (event instanceof ISubscriptionDeliveryEvent) {
            m_portalEvent = ((ISubscriptionDeliveryEvent) event).getSourceEvent();
            
            // The three-things check must come before the two-things check. A move event keeps its
            // containee, destination (new parent) and source (old parent), and only this branch
            // sets m_oldParentID.
            if (m_portalEvent instanceof IPortal3ThingsEvent) {
                IPortal3ThingsEvent evt = (IPortal3ThingsEvent) m_portalEvent;
                m_thingID = evt.getContaineeID();
                m_parentID = evt.getDstContainerID();
                m_oldParentID = evt.getSrcContainerID();
            }
            else if (m_portalEvent instanceof IPortal2ThingsEvent) {
                IPortal2ThingsEvent evt = (IPortal2ThingsEvent) m_portalEvent;
                m_thingID = evt.getContaineeID();
                m_parentID = evt.getContainerID();
            }
            else {
                // For a plain event, the parent is looked up from the stored thing. It stays null
                // when the id is missing or invalid, or when the thing cannot be loaded.
                m_thingID = m_portalEvent.getThingId();
    
                if ((m_thingID != null) && m_thingID.isValid()) {
                    IThing thing = m_thingID.getThing();
                    if (thing != null) {
                        m_parentID = thing.getParentID();
                    }
                }
            }
        }
        if (event instanceof IDigestDeliveryEvent) {
            m_digestEvent = (IDigestDeliveryEvent) event;
            IThingID subID = m_digestEvent.getSubscriptionID();
            // A digest always resolves its subscription, so the subscription id and the
            // subscription it names must exist. Otherwise this line throws.
            ISubscription sub = subID.getMetaContext().getSubscriptionService().getSubscription(subID);
            m_thingID = sub.getResource();
        }
            
    }
    
    /**
     * Get the thing type of the subject of this Notification event.
     * 
     * @return description
     * @throws PortalException
     */
    public String getThingType() throws PortalException {
        // The base type's description is read first. The thing's own xtype then overrides it when
        // that type exists. If both are missing or empty, a generic localized label is used
        // instead.
        if (m_thingType == null) {
            if ((m_thingID != null) && m_thingID.isValid()) {
                int basextypeId = m_thingID.getMetaContext().getXTypeService().getDefaultXTypeIDForTypeID(m_thingID.getTypeID());
                IXType basextype = m_thingID.getMetaContext().getXTypeService().getXType(basextypeId);
                if (basextype != null) {
                    m_thingType = getThingDescription(basextype);
                }

                IXType xtype = m_thingID.getMetaContext().getXTypeService().getXType(m_thingID.getXTypeID());
                if (xtype != null) {
                    m_thingType = getThingDescription(xtype);
                }
            }
            if (m_thingType == null || m_thingType.length() < 1) {
                m_thingType = getLocalizedMessage("POP.003.0145", null);
            }
        }
        return m_thingType;
    }
    /**
     * Get the URL of the thing.
     *
     * Note: null is returned if the thing is not in state 1.
     *
     * @return URL of the thing
     * @throws PortalException
     */
    public String getThingURL() throws PortalException {
        if ((m_thingURL == null) && (m_thingID != null) && m_thingID.isValid()) {
            // A link is built only for things whose state is 1. In any other state null is
            // returned and nothing is cached, so the state is checked again on the next call.
            if (m_thingID.getThing().getState() == 1) {
                m_thingURL = getFrontEndURL() + m_thingID;
            }
        }
        return m_thingURL;
    }

    /**
     * Get the name of this thing.
     *
     * @return the name
     * @throws PortalException
     */
    public String getThingName() throws PortalException {
        // For a valid id the name is returned straight from the view and is not cached, so every
        // call queries again. For a missing or invalid id, a bracketed id such as "[null]" is
        // cached.
        if (m_thingName == null) {
            if ((m_thingID != null) && m_thingID.isValid()) {
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(m_thingID);
        
                IView thingView = vm.view(m_thingID);
                return vm.getListProperty(thingView,"name");
            } else {
                if (m_thingName==null || m_thingName.length()<1) {
                    m_thingName = "[" + m_thingID + "]";
                }
            }           
        }
        return m_thingName;
    }
    /**
     * Get the description of this thing.
     *
     * @return the description of the thing
     * @throws PortalException
     */
    public String getThingDescription() throws PortalException {
        // The description of a valid thing is read from its view on every call. For a missing or
        // invalid id this returns null.
        if (m_thingDescription == null) {
            if ((m_thingID != null) && m_thingID.isValid()) {
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(m_thingID);
        
                IView thingView = vm.view(m_thingID);
                return vm.getListProperty(thingView,"description");
            }            
        }
        return m_thingDescription;
    }
    /**
     * Get the URL of the parent if there is one.
     * Note: null is returned if the parent is not in state 1.
     *
     * @return the url of the parent
     * @throws PortalException
     */
    public String getParentURL() throws PortalException {
        // The same state rule as getThingURL applies: null is returned unless the parent's state
        // is 1.
        if ((m_parentURL == null) && (m_parentID != null) && m_parentID.isValid()) {
            if (m_parentID.getThing().getState() == 1) {
                m_parentURL = getFrontEndURL() + m_parentID;
            }
        }
        return m_parentURL;
    }

    /**
     * Get the name of the parent if there is one.
     *
     * @return the name
     * @throws PortalException
     */
    public String getParentName() throws PortalException {
        if ((m_parentName == null) && (m_parentID != null) && m_parentID.isValid()) {
            IThing thing = m_parentID.getThing();
            if (thing != null) {
                m_parentName = getThingName(thing);
            }
        }
        return m_parentName;
    }

    /**
     * Get the URL of the previous parent if there is one.
     * Note: null is returned if the previous parent is not in state 1.
     *
     * @return the url of the previous parent
     * @throws PortalException
     */
    public String getOldParentURL() throws PortalException {
        // m_oldParentID is set only for three-things events, so this returns null for every other
        // event.
        if ((m_oldParentURL == null) && (m_oldParentID != null) && m_oldParentID.isValid()) {
            if (m_oldParentID.getThing().getState() == 1) {
                m_oldParentURL = getFrontEndURL() + m_oldParentID;
            }
        }
        return m_oldParentURL;
    }

    /**
     * Get the name of the previous parent if there is one.
     *
     * @return the name
     * @throws PortalException
     */
    public String getOldParentName() throws PortalException {
        if ((m_oldParentName == null) && (m_oldParentID != null) && m_oldParentID.isValid()) {
            IThing thing = m_oldParentID.getThing();
            if (thing != null) {
                m_oldParentName = getThingName(thing);
            }
        }
        return m_oldParentName;
    }

    /**
     * Get the name of the user that caused this notification
     *
     * @return the name of the user
     * @throws PortalException
     */
    public String getUserName() throws PortalException {
        if (m_userName == null) {
            // This assumes init saw a subscription delivery event. For a digest-only event
            // m_portalEvent is null, and this line throws.
            IThingID userID = m_portalEvent.getUserId();

            if ((userID != null) && userID.isValid()) {
                // todo: not sure if we need to print the group name too.
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IViewableMechanics viewMechanics =
                    (IViewableMechanics) mm.getMechanics(userID);
                // The user is viewed as themselves. The name is returned from the view without
                // being cached, so each call reads it again.
                IView userView = viewMechanics.view(userID,userID);
                return (String)userView.getProperty("name");
            }
        }
        return m_userName;
    }

    /**
     * Get the URL of user that caused this notification
     *
     * @return the URL of this thing
     * @throws PortalException
     */
    public String getUserURL() throws PortalException {
        if (m_userURL == null) {
            IThingID userID = m_portalEvent.getUserId();

            if ((userID != null) && userID.isValid()) {
                // todo: not sure if we need to print the group name too.
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IViewableMechanics viewMechanics =
                    (IViewableMechanics) mm.getMechanics(userID);
                IView userView = viewMechanics.view(userID,userID);
                // The display URI of the user is returned on every call and is never cached.
                return DirectoryTools.getDisplayURI(userView.getURI(),0);
            }
        }
        return m_userURL;
    }
    /**
     * Get the time the event was generated
     *
     * @return the time when the event occurred
     * @throws PortalException
     */
    public String getTime() throws PortalException {
        if (m_time == null) {
            // The event timestamp is read as milliseconds since the epoch. It is formatted once,
            // in the user's locale with full date and time, and the text is then kept.
            Date date = new Date(m_portalEvent.getTimestamp());
            m_time = getFullDateFormat().format(date);
        }
        
        return m_time;
    }

    /**
     * Get the system title.
     *
     * @return the system title.
     * @throws PortalException
     */
    public String getSystemTitle() throws PortalException {
        // Any PortalException falls back to the bundled title. When the URI resolves to nothing,
        // the code also falls through to that title.
        try {
            IThingID thingid = (IThingID)PortalSystem.getPortalSystem().acquireURI("system.title");
            if (thingid != null) {
                return getThingName(thingid.getThing());
            } 
            
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
            // fall through to get the one from resource file.
        }
        return PortalSystem.localizeMessage(Framework.class, "POP.007.0034", null, false);
    }

    /**
     * Get a property value from the skin selected to use for notification
     * delivery. ( skin.default.notification if available; skin.default
     * otherwise ).
     *
     * @param name  Name of property to get.
     * @return      Value of the property.
     * @throws PortalException
     */
    public String getSkinProperty(String name) throws PortalException {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        ISkinMechanics sm = (ISkinMechanics) mm.getMechanics("wm_xt_skin");
        // A missing property yields a localized message that names the property. A found property
        // is treated as a path and prefixed with the web server URL, with no separator added.
        String property = sm.getClientProperty(getSkinID(),name);

        if (property == null) {
            property = getLocalizedMessage("POP.003.0152",
                                           new Object[] {name});
        }
        else {
            property = getWebServer() + property;
        }

        return property;
    }

    /**
     * Get the default skin thing to use for Notification.
     *
     * @return the thingID of the skin
     * @throws PortalException
     */
    public IThingID getSkinID() throws PortalException {
        if (m_skinID == null) {
            m_skinID = (IThingID)PortalSystem.getPortalSystem().acquireURI(DEFAULT_NOTIFICATION_SKIN);

            // The notification skin is used only while it exists, is valid and has state 1.
            // Otherwise skin.default is used. That result is cached without being checked, so it
            // may be null.
            if ((m_skinID == null) || !m_skinID.isValid() ||
                    m_skinID.getThing().getState() != 1 ) {
                m_skinID = (IThingID)PortalSystem.getPortalSystem().acquireURI("skin.default");
            }
        }
        return m_skinID;
    }

    /**
     * Get the front end url of this portal.
     *
     * @return the front end url of the portal
     * @throws PortalException
     */
    public String getFrontEndURL() throws PortalException {
        if (m_frontEndURL == null) {
            IClusterProvider cluster =
                PortalSystem.getComponentProvider(IClusterProvider.class);

            m_frontEndURL = cluster.getFrontEndUrl().toString();
        }

        return m_frontEndURL;
    }

    /**
     * Get the "webserver" url of this portal
     *
     * @return the "webserver" URL of the portal
     * @throws PortalException
     */
    public String getWebServer() throws PortalException {
        if (m_webServer == null) {
            IClusterProvider cluster =
                PortalSystem.getComponentProvider(IClusterProvider.class);

            // This reads the same cluster front end URL that getFrontEndURL reads, but caches it
            // in its own field.
            m_webServer = cluster.getFrontEndUrl().toString();
        }

        return m_webServer;
    }

    /**
     * Get the date format object that can used to format the date
     *
     * @return the dataformat object
     * @throws PortalException
     */
    public DateFormat getFullDateFormat() throws PortalException {
        // The format object is cached per helper. DateFormat is not thread safe, so a helper
        // should not format from several threads at once.
        if (m_fullDateFormat == null) {
            m_fullDateFormat = 
                DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, m_locale);
        }

        return m_fullDateFormat;
    }

    /**
     * Get a short date format object that can used to format the date
     *
     * @return the dataformat object
     * @throws PortalException
     */
    public DateFormat getShortDateFormat() throws PortalException {
        if (m_shortDateFormat == null) {
            m_shortDateFormat = 
                DateFormat.getDateInstance(DateFormat.SHORT, m_locale);
        }

        return m_shortDateFormat;
    }

    public String getLocalizedMessage(String key, Object[] args) {
        return getLocalizedMessage(Mech.class,key, args);
    }

    /**
     * The bundle and the formatting both use the locale passed to init.
     */
    public String getLocalizedMessage(Class<? extends ResourceBundle> bundleClass,String key, Object[] args) {
        IGlobalProvider gp =
            PortalSystem.getComponentProvider(IGlobalProvider.class);
       
        ResourceBundle bundle =
            gp.getResourceLoader().getResourceBundle(
                bundleClass,getLocale());
        
        return gp.getMessageFormatter().format(
            false,bundle,key,args,getLocale(),true);
    }

    /**
     * Get the delivery mode of the digest event.
     *
     * @return the delivery mode.
     * @throws PortalException
     */
    public int getDeliveryModes() throws PortalException {
    	// This is valid only for digest events. For any other event m_digestEvent is null, and the
    	// call throws.
    	return m_digestEvent.getDeliveryMode();
    }

    /**
     * Get the list of source notification events.
     *
     * @return a list of notification events.
     */
    public List<IPortalEvent> getSourceEvents() {
    	// This has the same digest-only precondition as getDeliveryModes.
    	return m_digestEvent.getSourceEvents();
    }

    public INotificationSourceEvent getNotificationSourceEvent() {
    	return m_notEvent;
    }
    
    /**
     * @return the user's locale
     */
    public Locale getLocale() {
        return m_locale;
    }
    
    public String getThingName(IThing thing) throws PortalException {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(thing.getThingID());
        
        IView thingView = vm.view(thing.getThingID());
        return vm.getListProperty(thingView,"name");
    }
    
    public String getThingDescription(IThing thing) throws PortalException {
        // The description for the user's language is preferred. When it is empty, the thing's
        // default description is used instead.
        String result = thing.getDescription(m_language);
        if(StringTools.isEmpty(result)) {
            result = thing.getDescription();
        }
        return result;
    }
}
