/*
 * Resolves two directory attributes for a principal: a corporate calendar ID read from a stored
 * relation, and a personal workday calendar that is created on demand and refreshed from an
 * external source. Both are kept as basic-mechanics relations, named after the attribute, from the
 * principal's thing to a calendar thing; setAttribute rewrites the same relation that getAttribute
 * reads. For the personal calendar, getAttribute finds the external configuration through two
 * portlets, decides whether the linked calendar is still fresh using a refresh window held in a
 * static field, and otherwise runs a configured ExternalCalendar class on it and stores the
 * result.
 */
package com.talrero.portal.portlet.wm_xt_pap_calendar.provider;

import com.zallador.g11n.util.wmResourceBundleLoader;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.portlet.wm_xt_pap_calendar.resources.Pap_calendarResources;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.ICalendarBuilder;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.IWorkdayCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarPrincipalAttributeProvider extends DirPrincipalAttributeProvider {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /** Name of the corporate calendar attribute */
    public static final String ATTRIBUTE_CORPORATE_CALENDAR = "userCorporateCalendar";
    /** Name of the personal calendar attribute */
    public static final String ATTRIBUTE_PERSONAL_CALENDAR = "userPersonalCalendar";

    /**
     * Key resolved through acquireURI to the portlet whose "externalCalendar" property names the
     * external configuration portlet.
     */
    public static final String EXTERNAL_CALENDAR_CONFIG_PORTLET = "calendar.external.config.portlet";
    /**
     * Storage location passed to storeCalendar, both when a personal calendar is first created and
     * after each refresh.
     */
    public static final String USER_CALENDARS_STORAGE = "folder.calendar.users";

    /** List of attributes supported by this provider */
    public static final String[] ATTRIBUTE_NAMES = new String[] { ATTRIBUTE_CORPORATE_CALENDAR, ATTRIBUTE_PERSONAL_CALENDAR };

    /**
     * Obtained once in the constructor for "sysadmin" and used for every calendar load and store
     * in this instance.
     */
    ICalendarManager calendarManager;

    /**
     * Refresh window in minutes, static and so shared by all instances and principals. It is set
     * to 1 when no external configuration exists, and otherwise to the last parsed "refreshTime".
     */
    static int cachedRefreshTime = 0;

    /**
     * Constructor.
     * 
     * @param provider
     *        thingID of the provider
     */
    public CalendarPrincipalAttributeProvider(IThingID provider) {
        super(provider);
        calendarManager = CalendarSystemFactory.getCalendarSystem().getCalendarManager("sysadmin");
    }

    protected void onInitialize() throws PortalException {

    }

    protected void onShutdown() {

    }

    @Override
    public Object getAttribute(IURI principalUri, String attrName) throws PortalException {
        if (!attrName.equals(ATTRIBUTE_CORPORATE_CALENDAR) && !attrName.equals(ATTRIBUTE_PERSONAL_CALENDAR)) {
            return null;
        }

        IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
        IDirPrincipal principal = (IDirPrincipal) ds.lookup(principalUri);

        if (principal != null) {
            try {
                IThingID principalThingID = principal.getDirectoryPrincipalID();
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IBasicMechanics bm = (IBasicMechanics) mm.getMechanics("basic");
                IWorkdayCalendar workdayCalendar = null;
                IThingID calendarID = null;

                // The relation name equals the attribute name, so the same lookup serves both
                // attributes; only the first related thing is ever used.
                IThingIDList relatedList = bm.listRelatedChildren(principalThingID, attrName, 0, -1);
                if (attrName.equals(ATTRIBUTE_CORPORATE_CALENDAR)) {
                    // The corporate calendar is only read here, never created: the first related
                    // ID, or an empty string when there is none.
                    return relatedList.size() > 0 ? relatedList.getThingID(0).toString() : "";
                }
                // When this system property is set, the personal calendar is not resolved at all.
                if (System.getProperty("com.talrero.library.mode") != null) {
                    return null;
                }
                IURI configPortletUri = PortalSystem.getPortalSystem().acquireURI(EXTERNAL_CALENDAR_CONFIG_PORTLET);
                if (configPortletUri == null) {
                    return "";
                }
                IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
                IPortletBean configPortletBean = pp.getPortletBean(configPortletUri, null);

                IURI externalConfigUri = null;
                if (configPortletBean != null) {
                    String externalCalendar = (String) configPortletBean.getProperty("externalCalendar");
                    externalConfigUri = PortalSystem.getPortalSystem().acquireURI(externalCalendar);
                }
                // Without an external configuration no calendar is created or refreshed, and the
                // window falls back to one minute.
                if (externalConfigUri == null) {
                    cachedRefreshTime = 1;
                    return "";
                }
                if (relatedList.size() > 0) {
                    calendarID = relatedList.getThingID(0);
                    IThing calendarThing = calendarID.getThing();

                    // refresh when the external config changed or the cached calendar is older than the refresh time
                    long calendarModifiedDate = calendarThing.getLastModifiedDate().getTime();
                    IThing calendarConfigPortlet = ((IThingID) externalConfigUri).getThing();
                    // A refresh is forced when the calendar was last modified before the external
                    // configuration portlet was.
                    boolean forceRefresh = calendarModifiedDate < calendarConfigPortlet.getLastModifiedDate().getTime();
                    // Otherwise the cached calendar is reused if it changed within the window; for
                    // example, with cachedRefreshTime 30 the cutoff is now minus 1,800,000 ms.
                    // With a window of 0 the cutoff is now, so the calendar is normally rebuilt.
                    if (!forceRefresh && calendarThing.getLastModifiedDate().getTime() > (System.currentTimeMillis() - cachedRefreshTime * 60 * 1000)) {
                        return calendarID.toString();
                    }
                    workdayCalendar = (IWorkdayCalendar) calendarManager.getCalendarByID(calendarID.toString());
                } else {
                    // First request for this principal: a calendar aliased "<service
                    // name>.<principal name>" is built in the default time zone, stored, and
                    // related to the principal, so later calls take the branch above.
                    ICalendarBuilder builder = CalendarSystemFactory.getCalendarSystem().getCalendarBuilder();
                    String alias = principal.getDirectoryServiceName() + "." + principal.getName();
                    workdayCalendar = builder.createWorkdayCalendar(alias, principalUri.toString(), TimeZone.getDefault().getID());
                    calendarManager.storeCalendar(USER_CALENDARS_STORAGE, workdayCalendar);
                    calendarID = (IThingID) PortalSystem.getPortalSystem().acquireURI(workdayCalendar.getID());
                    bm.addRelation(principalThingID, calendarID, attrName);
                }

                IPortletBean externalConfigPortletBean = pp.getPortletBean(externalConfigUri, null);

                // The refresh window is updated before the update runs, so it also governs later
                // calls for other principals.
                String refreshTime = (String) externalConfigPortletBean.getProperty("refreshTime");
                cachedRefreshTime = Integer.parseInt(refreshTime);
                String implClassName = (String) externalConfigPortletBean.getProperty("calendarImplClass");
                // The external source is chosen by class name from the configuration and
                // instantiated reflectively; it must have a no-argument constructor and implement
                // ExternalCalendar.
                Class<?> implClass = Class.forName(implClassName.trim());
                ExternalCalendar calendar = (ExternalCalendar) implClass.newInstance();
                calendar.init(externalConfigPortletBean.getProperties());

                calendar.updateCalendar(principalUri, workdayCalendar);
                // The updated calendar is stored again, which also moves its modified date used by
                // the freshness check.
                calendarManager.storeCalendar(USER_CALENDARS_STORAGE, workdayCalendar);
                return workdayCalendar.getID();
            } catch (Exception e) {
                // Any failure, including a missing class or a non-numeric refresh time, is only
                // logged, and the method then returns null.
                logger.warn(e.getMessage(), e);
            }
        }

        return null;
    }

    /**
     * @see com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider#getAttributeNames(int,
     *      com.talrero.portal.system.IURI)
     */
    @Override
    public List<String> getAttributeNames(int principalType, IURI principalUri) throws PortalException {
        // Only principal type 0 has these attributes; every other type gets an empty list.
        if (principalType == 0) {
            return Arrays.asList(ATTRIBUTE_NAMES);
        }
        return Collections.emptyList();
    }

    /**
     * Each entry goes through getAttribute, so reading both attributes can create or refresh the
     * personal calendar.
     */
    public Map<String, Object> getAttributes(IURI principalUri) throws PortalException {
        Map<String, Object> result = new HashMap<String, Object>(ATTRIBUTE_NAMES.length);
        result.put(ATTRIBUTE_CORPORATE_CALENDAR, getAttribute(principalUri, ATTRIBUTE_CORPORATE_CALENDAR));
        result.put(ATTRIBUTE_PERSONAL_CALENDAR, getAttribute(principalUri, ATTRIBUTE_PERSONAL_CALENDAR));
        return result;
    }

    /**
     * Titles come back in the order of ATTRIBUTE_NAMES, for type 0 principals only.
     */
    public List<String> getAttributeTitles(int principalType, IURI principalUri, Locale currentLocale) throws PortalException {
        if (principalType == 0) {
            List<String> titlesList = new ArrayList<String>();
            if (currentLocale == null) {
                currentLocale = Locale.getDefault();
            }
            ResourceBundle bundle = wmResourceBundleLoader.getBundle(Pap_calendarResources.class.getName(), currentLocale, ObjectUtil.getClassLoader());
            for (String name : ATTRIBUTE_NAMES) {
                // Bundle keys are the attribute name plus ".attr.title", for example
                // "userCorporateCalendar.attr.title".
                titlesList.add(bundle.getString(String.format("%s.attr.title", name)));
            }
            return titlesList;
        }
        return Collections.emptyList();
    }

    public void setAttribute(IURI principalUri, String attrName, Object attrValue) throws PortalException {
        IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
        IDirPrincipal principal = (IDirPrincipal) ds.lookup(principalUri);
        if (principal != null) {
            IThingID principalThingID = principal.getDirectoryPrincipalID();
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IBasicMechanics bm = (IBasicMechanics) mm.getMechanics("basic");
            // All existing relations of this name are removed first, so at most one remains
            // afterwards.
            IThingIDList relatedList = bm.listRelatedChildren(principalThingID, attrName, 0, -1);
            for (int i = 0; i < relatedList.size(); i++) {
                bm.removeRelation(principalThingID, relatedList.getThingID(i), attrName);
            }

            IURI attrValueURI = PortalSystem.getPortalSystem().acquireURI((String) attrValue);
            // If the value does not resolve to a thing ID, nothing is added and the attribute is
            // left cleared.
            if (attrValueURI instanceof IThingID) {
                bm.addRelation(principalThingID, (IThingID) attrValueURI, attrName);
            }
        }
    }
}
