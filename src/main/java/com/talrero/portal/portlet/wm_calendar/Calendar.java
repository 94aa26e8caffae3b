package com.talrero.portal.portlet.wm_calendar;

import com.ibm.icu.util.TimeZone;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.portlet.wm_calendar.resources.CalendarResources;
import com.talrero.portal.portlet.wm_dd.DirectEntryDecorator;
import com.talrero.portal.portlet.wm_dd.EntryDecorator;
import com.talrero.portal.portlet.wm_dd.ReflectionEntryDecorator;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarContext;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarEntry;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarPage;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarTools;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.taglib.portlet.PortletControllerTag;
import com.talrero.rtl.util.DynamicTableTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Portlet bean that turns a configured list of objects into a paged calendar. Each entry property
 * names which field of an object supplies the start, end, all-day flag, body or style, and the
 * values are read through the entry decorator.
 */
public class Calendar extends JspPortletBean {
    private static final long serialVersionUID = -4268331126266862251L;

    public static final String PROPERTY_START = "start";
    public static final String PROPERTY_PAGE_SIZE = "pageSize";
    public static final String PROPERTY_UNIT = "unit";
    public static final String PROPERTY_SELECTION = "selection";

    public static final String PROPERTY_ENTRY_DECORATOR = "entryDecorator";
    public static final String PROPERTY_ENTRY_DECORATOR_GET = "entryDecoratorGet";
    public static final String PROPERTY_ENTRY_DECORATOR_FORMAT = "entryDecoratorFormat";
    public static final String PROPERTY_ENTRY_DECORATOR_COMPARE_TO = "entryDecoratorCompareTo";
    public static final String PROPERTY_ENTRY_START = "entryStart";
    public static final String PROPERTY_ENTRY_END = "entryEnd";
    public static final String PROPERTY_ENTRY_ALL_DAY = "entryAllDay";
    public static final String PROPERTY_ENTRY_BODY = "entryBody";
    public static final String PROPERTY_ENTRY_STYLE = "entryStyle";
    public static final String PROPERTY_ENTRY_DATE_FORMAT = "entryDateFormat";

    public static final String PROPERTY_PRESORTED = "presorted";
    public static final String PROPERTY_LIST = "list";
    public static final String PROPERTY_LIST_COMMAND = "listCommand";
    public static final String PROPERTY_RESOURCE = "resource";

    public static final String PROPERTY_PORTLET = "portlet";

    public static final String PROPERTY_STYLE = "style";

    public static final String STYLE_FULL = "full";
    public static final String STYLE_MINI = "mini";
    public static final String STYLE_LIST = "list";

    public static final String PROPERTY_START_PROPERTY_NAME = "startPropertyName";
    public static final String PROPERTY_PAGE_SIZE_PROPERTY_NAME = "pageSizePropertyName";
    public static final String PROPERTY_UNIT_PROPERTY_NAME = "unitPropertyName";
    public static final String PROPERTY_SELECTION_PROPERTY_NAME = "selectionPropertyName";

    protected IPortletBean m_portletBean = null;
    protected CalendarContext m_calendarContext = null;

    /**
     * Both cached fields are cleared before super.release() so a reused bean rebuilds its portlet
     * bean and calendar context from the next request's properties.
     */
    @Override
    public void release() {
        m_portletBean = null;
        m_calendarContext = null;
        super.release();
    }

    /**
     * Return the configured calendar layout or the default value.
     */
    public String getLayout() throws PortalException {
        String s = getPropertyAsString(PROPERTY_STYLE);
        if (StringTools.isEmpty(s)) s = STYLE_FULL;
        return s;
    }

    public String getPortletNamespace() throws PortalException {
        return getPortletBean().getNamespace();
    }

    /**
     * Return the portlet bean to use to submit the pagination and selection links
     * 
     * @see com.talrero.portal.service.portlet.IPortletBean
     */
    protected IPortletBean getPortletBean() throws PortalException {
        // The result is cached for the bean's lifetime, so the "portlet" property and the
        // request's controller tag are only looked at on the first call.
        if (m_portletBean == null) {
            // If a portlet URI was specified, try to retrieve the related portlet bean
            IURI portletUri = PortalSystem.getPortalSystem().acquireURI(getPropertyAsString(PROPERTY_PORTLET, ""));
            if (portletUri != null) {
                // A configured portlet URI wins; if it yields no bean, lookup falls through to the
                // enclosing controller tag.
                IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
                m_portletBean = pp.getPortletBean(portletUri, getPortletContext().getUserID());
            }
            if (m_portletBean == null) {

                // Try to acquire the current portlet controller
                PortletControllerTag pctag = (PortletControllerTag) getRequest().getAttribute(PortletControllerTag.class.getName());
                // With no controller tag on the request the calendar submits its own links, so
                // this method never returns null.
                if (pctag != null) m_portletBean = pctag.getPortletBean();
                else m_portletBean = this;
            }
        }
        return m_portletBean;
    }

    /**
     * @return A calendar page containing calendar entries representing the data transformed from this portlet's list of objects
     */
    public CalendarPage getCalendarPage() throws PortalException {
        // The entry start name is required: getEntryStart and getList throw before any conversion
        // runs if it or the list is missing.
        List<CalendarEntry> entries = CalendarTools.convertToEntries(getCalendarContext(), getList(), getEntryDecorator(), getEntryStart(), getEntryEnd(), getEntryAllDay(), getEntryBody(), getEntryStyle(), getEntryDateFormat(), isPresorted());
        CalendarPage cp = new CalendarPage(getCalendarContext(), entries, getStart(), getPageSize(), getUnit());
        // A null selection (property empty) is passed through unchanged rather than as an empty
        // list.
        cp.setSelected(getSelection());
        return cp;
    }

    public IPortletURL createPagingUrl() throws PortalException {
        return getPortletBean().createRenderUrl();
    }

    /**
     * @return The configured first date, parsed as an ISO8601 date, or null
     */
    public Date getStart() throws PortalException {
        // An empty or missing "start" yields null, leaving the first date for CalendarPage to
        // choose.
        String d = getPropertyAsString(PROPERTY_START);
        if (!StringTools.isEmpty(d)) return CalendarTools.parseISO8601(getCalendarContext(), d);
        return null;
    }

    /**
     * @return The configured page size
     */
    public int getPageSize() throws PortalException {
        return getPropertyAsInt(PROPERTY_PAGE_SIZE);
    }

    /**
     * @return The configured calendar unit
     */
    public String getUnit() throws PortalException {
        return getPropertyAsString(PROPERTY_UNIT);
    }

    /**
     * @return The configured selected dates, parsed as ISO8601 dates, or null
     */
    public List<Date> getSelection() throws PortalException {
        String s = this.getPropertyAsString(PROPERTY_SELECTION);
        // Empty items are skipped, so a selection of only blanks gives an empty list, not null; an
        // unset property gives null.
        if (!StringTools.isEmpty(s)) {
            List<String> l = ListTools.stringToList(s);
            List<Date> result = new ArrayList<Date>(l.size());
            for (int i = 0; i < l.size(); i++) {
                String d = l.get(i);
                if (!StringTools.isEmpty(d)) result.add(CalendarTools.parseISO8601(getCalendarContext(), d));
            }
            return result;
        }
        return null;
    }

    /**
     * @return The configured first date property name
     */
    public String getStartPropertyName() throws PortalException {
        // Each name getter falls back to the matching property constant, so with nothing
        // configured the start property is named "start".
        return getPropertyAsString(PROPERTY_START_PROPERTY_NAME, PROPERTY_START);
    }

    /**
     * @return The configured page size property name
     */
    public String getPageSizePropertyName() throws PortalException {
        return getPropertyAsString(PROPERTY_PAGE_SIZE_PROPERTY_NAME, PROPERTY_PAGE_SIZE);
    }

    /**
     * @return The configured calendar units property name
     */
    public String getUnitPropertyName() throws PortalException {
        return getPropertyAsString(PROPERTY_UNIT_PROPERTY_NAME, PROPERTY_UNIT);
    }

    /**
     * @return The configured selected dates property name
     */
    public String getSelectionPropertyName() throws PortalException {
        return getPropertyAsString(PROPERTY_SELECTION_PROPERTY_NAME, PROPERTY_SELECTION);
    }

    /**
     * @return The configured entry decorator, a reflection-based one, or a direct one
     */
    public EntryDecorator getEntryDecorator() throws PortalException {
        // An EntryDecorator instance is used as is; any other non-null value becomes the target of
        // a ReflectionEntryDecorator built with the get, format and compareTo names.
        Object o = getProperty(PROPERTY_ENTRY_DECORATOR);
        if (o instanceof EntryDecorator) return (EntryDecorator) o;
        if (o != null) {
            String get = getPropertyAsString(PROPERTY_ENTRY_DECORATOR_GET);
            String format = getPropertyAsString(PROPERTY_ENTRY_DECORATOR_FORMAT);
            String compareTo = getPropertyAsString(PROPERTY_ENTRY_DECORATOR_COMPARE_TO);
            return new ReflectionEntryDecorator(getPortletContext().getLocale(), o, get, format, compareTo);
        }
        // With no decorator configured, entries are read directly using the portlet locale.
        return new DirectEntryDecorator(getPortletContext().getLocale());
    }

    /**
     * @return The configured entry start property name
     */
    public String getEntryStart() throws PortalException {
        String s = getPropertyAsString(PROPERTY_ENTRY_START);
        // The entry start name is the only mandatory entry mapping; end, all-day, body and style
        // may be null.
        if (StringTools.isEmpty(s)) throw new PortalException(CalendarResources.class, "POP.012.0001.wm_calendar", new Object[] { PROPERTY_ENTRY_START });
        return s;
    }

    /**
     * @return The configured entry end property name
     */
    public String getEntryEnd() throws PortalException {
        return getPropertyAsString(PROPERTY_ENTRY_END);
    }

    /**
     * @return The configured entry all day property name
     */
    public String getEntryAllDay() throws PortalException {
        return getPropertyAsString(PROPERTY_ENTRY_ALL_DAY);
    }

    /**
     * @return The configured entry body property name
     */
    public String getEntryBody() throws PortalException {
        return getPropertyAsString(PROPERTY_ENTRY_BODY);
    }

    /**
     * @return The configured entry style property name
     */
    public String getEntryStyle() throws PortalException {
        return getPropertyAsString(PROPERTY_ENTRY_STYLE);
    }

    /**
     * @return The configured entry date format
     */
    public DateFormat getEntryDateFormat() throws PortalException {
        Object o = getProperty(PROPERTY_ENTRY_DATE_FORMAT);
        // A string value is treated as a SimpleDateFormat pattern, for example "yyyy-MM-dd"; null
        // means no explicit format is passed on.
        if (o instanceof DateFormat) return (DateFormat) o;
        if (o != null) {
            String s = o.toString();
            return new SimpleDateFormat(s);
        }
        return null;
    }

    /**
     * @return A list of objects on which to base the calendar entries
     */
    public Object getList() throws PortalException {
        Object list = getProperty(PROPERTY_LIST);

        // Take the "list" property if there is no list command
        String cmd = getPropertyAsString(PROPERTY_LIST_COMMAND);
        // A non-empty list command replaces the "list" property with the command's result.
        if (!StringTools.isEmpty(cmd)) {

            // The dynamic table command executor needs a URI
            String resource = getPropertyAsString(PROPERTY_RESOURCE);
            // Without a resource URI the command runs against this portlet's own thing ID.
            IURI uri = (!StringTools.isEmpty(resource)) ? PortalSystem.getPortalSystem().acquireURI(resource) : getPortletThingID();

            // Execute the command to determine the list of objects
            list = DynamicTableTools.executeCommand(getPortletContext(), uri, cmd, getProperties());
        }

        // A null result or an empty string both count as missing and raise the same error as a
        // missing entry start, naming "list".
        if (list == null || (list instanceof String && "".equals(list))) throw new PortalException(CalendarResources.class, "POP.012.0001.wm_calendar", new Object[] { PROPERTY_LIST });
        return list;
    }

    /**
     * @return True if the set of entries is already sorted
     */
    public boolean isPresorted() throws PortalException {
        return getPropertyAsBoolean(PROPERTY_PRESORTED);
    }

    /**
     * @return The calendar context
     */
    public CalendarContext getCalendarContext() throws PortalException {
        if (m_calendarContext == null) {
            // Built once with the server's default time zone, not a per-user one, so ISO8601
            // parsing uses that zone.
            m_calendarContext = new CalendarContext(getPortletContext().getLocale(), TimeZone.getDefault());
        }
        return m_calendarContext;
    }
}
