package com.talrero.portal.service.dir.gdpr.impl;

import com.zallador.g11n.util.iso3166;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * DifferenceMap object that limits the entries
 * to those configured in GDPR config.
 *
 */
public class GdprDifferenceMap extends DifferenceMap
{
    /**
     * The serialVersionUID must stay the same, or serialized instances can no longer be read.
     */
    private static final long serialVersionUID = -6805072958646544201L;

    // Prevent hard coding for country id attribute
    private static final String COUNTRY_ID_ATTR = "country_region_id";

    private static char NEWLINE = '\n';

    private Locale m_locale;

    private Map<String, String> m_typedAttributes;

    public GdprDifferenceMap() { }

    /**
     * m_locale and m_typedAttributes must be set before putAll, because every inserted entry is
     * relabeled through processEntry. The no-argument constructor leaves both null, and any
     * privacy entry put into such a map throws NullPointerException in getEntryLabel.
     */
    public GdprDifferenceMap(DifferenceMap data, Locale locale)
    {
        m_locale = locale;

        // Retrieve the correct pretty attributes names
        m_typedAttributes = getTypedAttributes();

        this.putAll(data);
    }

    @Override
    public void put(String name, Object oldValue, Object newValue)
    {
        if (GdprConfig.isPrivacyProperty(name))
        {
            this.put(new DifferenceEntry(name, oldValue, newValue));
        }
    }

    @Override
    public void put(DifferenceEntry diffEntry)
    {
        // Filtering is done on the raw attribute name, before processEntry replaces it with a
        // display label. Reversing that order would drop entries whose labels are not privacy
        // property names.
        if (diffEntry != null && GdprConfig.isPrivacyProperty(diffEntry.getName()))
        {
            super.put( processEntry(diffEntry, m_locale) );
        }
    }

    @Override
    public void putAll(DifferenceMap map)
    {
        // Entries are filtered and relabeled, then passed to the base putAll. This method's own
        // put is not used on them, so they are not checked a second time.
        super.putAll(filter(map, m_locale));
    }

    /**
     * Helper method to filter out a DifferenceMap
     * to exclude any attribute that are not covered by the
     * GDPR lists of privacy attributes
     *
     * @param map
     * @return A new map holding only the privacy attributes
     */
    private DifferenceMap filter(DifferenceMap map, Locale locale)
    {
        DifferenceMap result = new DifferenceMap();

        Iterator<DifferenceEntry> iter = map.iterator();
        while (iter.hasNext())
        {
            DifferenceEntry entry = iter.next();
            if (GdprConfig.isPrivacyProperty(entry.getName()))
            {
                result.put( processEntry(entry, locale) );
            }
        }

        return result;
    }

    /**
     * Iterates on the elements of the collection,
     * while enforcing case-insensitive alphabetic order from
     * the attribute name.
     */
    @Override
    public Iterator<DifferenceEntry> iterator()
    {
        // Entries are keyed by their display label, ignoring case. Two entries whose labels differ
        // only in case, such as "Email" and "email", collapse into one, and the later entry wins.
        Map<String, DifferenceEntry> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Iterator<DifferenceEntry> iter = super.iterator();
        while (iter.hasNext())
        {
            DifferenceEntry entry = iter.next();
            m.put(entry.getName(), entry);
        }
        return m.values().iterator();
    }

    private DifferenceEntry processEntry(DifferenceEntry entry, Locale locale)
    {
        // Country values are swapped for display names, so old and new values are shown in
        // readable form. The entry is changed in place, which also changes the caller's
        // DifferenceMap.
        if (COUNTRY_ID_ATTR.equalsIgnoreCase(entry.getName()))
        {
            entry.setOldValue( getCountry(entry.getOldValue(), locale) );

            entry.setNewValue( getCountry(entry.getNewValue(), locale) );
        }

        entry.setName( getEntryLabel(entry.getName(), locale) );
        return entry;
    }

    /**
     * Gets the localized display name of the given country code.
     */
    private String getCountry(Object countryCode, Locale locale)
    {
        String result = countryCode != null ? countryCode.toString() : "<none>";
        result = iso3166.getDisplayName(iso3166.getCode3(result), locale);
        return result;
    }

    /**
     * Gets the display label of an attribute, or the attribute name if none is known.
     */
    private String getEntryLabel(String attr_name, Locale locale)
    {
        // If the map is missing, for example after the no-argument constructor, this throws
        // NullPointerException. Attributes without a known label keep their raw name.
        String result = m_typedAttributes.get(attr_name);
        return result != null ? result : attr_name;
    }

    /**
     *  Retrieves the typedAttributes from the user profile portlet bean.
     *
     */
    private Map<String,String> getTypedAttributes()
    {
        // QUESTION :
        // further improvement would be to also handle groups, and not look only for the registry portlet.
        // But need to handle precedence in existing attributes : some would be overridable by other groups.
        IPortletBean bean = GdprUtil.getPortletBean("pap.user.profile");

        Map<String,String> result = new HashMap<>();

        if (bean != null)
        {
            try
            {
                // Iterate on the privacy properties found in the GDPR config,
                // and find the corresponding attribute info in the IPortletInfo.
                for (String propName : GdprConfig.getPrivacyProperties())
                {
                    // A failure partway through leaves the labels already collected in place, and
                    // the fixed name entries below are still added.
                    IPortletPropertyInfo propInfo = bean.getPortletInfo().getPropertyInfo(propName);
                    
                    // Try to retrieve the EditorTitle.
                    // If unable to retrieve, keep the property name instead.
                    String label = (propInfo != null) ? propInfo.getEditorTitle() : propName;
                    result.put(propName, label);
                }
            }
            catch (Exception ex)
            {
                // Unable to obtain bean info - 
                // Does not make sense to proceed further.
                ex.printStackTrace();
            }
        }

        // Some basic names to show static things without having to refactor Ui...
        result.put("lastName", PortalSystem.localizeMessage(Ui.class, "form.user.lastName.title", null, false));
        // These entries are added after the portlet lookup, so they override any labels the
        // portlet gives for the same names.
        result.put("firstName", PortalSystem.localizeMessage(Ui.class, "form.user.firstName.title", null, false));
        result.put("password", PortalSystem.localizeMessage(Ui.class, "form.user.password.title", null, false));

        return result;
    }

    /**
     * Helper method which returns a string representation of the
     * differences listed in the map.
     *
     * @param includeData If true, complete difference data will be included
     * @return A plain text representation of the differences, with NEWLINE separators
     */
    public String asString(boolean includeData)
    {
        // With data included, the base toString is used, which does not necessarily follow the
        // sorted order of iterator.
        if (includeData)
            return toString();

        StringBuilder sb = new StringBuilder();
        Iterator<DifferenceEntry> iter = this.iterator();
        while (iter.hasNext()) {
            DifferenceEntry entry = iter.next();
            // Only labels are written here, one per line, so no attribute values reach the plain
            // text output.
            sb.append(entry.getName()).append(NEWLINE);
        }
        return sb.toString();
    }

    /**
     * Helper method which returns a HTML table representation
     * of the different changes included in the map
     * @param includeData If true, old and new values will be included
     * @return The HTML table
     */
    public String asHtml(boolean includeData)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<table>").append(NEWLINE);

        Iterator<DifferenceEntry> iter = this.iterator();

        // Add table headers
        sb.append("<tr>").append(NEWLINE);
        sb.append("<th>").append("Attribute").append("</th>").append(NEWLINE);
        if (includeData) {
            sb.append("<th>").append("Old value").append("</th>").append(NEWLINE);
            sb.append("<th>").append("New value").append("</th>").append(NEWLINE);
        }
        sb.append("</tr>").append(NEWLINE);

        // Add difference entries to the table
        while(iter.hasNext()) {
            DifferenceEntry entry = iter.next();

            sb.append("<tr>").append(NEWLINE);
            // The label is written without escaping. Only the old and new values go through
            // escapeHtml.
            sb.append("<td>").append(entry.getName()).append("</td>").append(NEWLINE);
            if (includeData) {
                sb.append("<td>").append(escapeHtml(entry.getOldValue())).append("</td>").append(NEWLINE);
                sb.append("<td>").append(escapeHtml(entry.getNewValue())).append("</td>").append(NEWLINE);
            }
            sb.append("</tr>").append(NEWLINE);
        }

        sb.append("</table>").append(NEWLINE);
        return sb.toString();
    }

    // Escapes user data so it cannot inject markup into the HTML notification
    private static String escapeHtml(Object value)
    {
        // A null value is shown as the text "null".
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                // Both quote characters are escaped, so the output is also safe to use inside
                // attribute values, not just element text.
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
