package com.talrero.portal.mech.storage.page;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Model object for portlet.
 * <p>
 *<b>Supported Attributes</b></p>
 *<ul>
 *<li><font color=#007700>layout</font><font color=#990000>.titlebar</font> (String)
 *<li><font color=#007700>layout</font><font color=#990000>.border</font> (String)
 *</ul>
 * Attributes with the <b>layout</b> prefix are specific to this portlet render; for example, <b>titlebar</b> is only specific to this portlet.
 * If more than one of these PortletData objects exist containing the same portlet URI, then changing one does not change the others.
 */
public class PortletData
    implements Comparable<PortletData>, IColumnItem
{
    // Public constants

    public static final String PROP_ATTRIBUTES = "attributes";
    public static final String PROP_TITLEBAR = "titlebar";
    public static final String PROP_BORDER = "border";
    public static final String PROP_TOP = "top";
    public static final String PROP_LEFT = "left";

    public static final String PROP_WIDTH = "width";
    public static final String PROP_HEIGHT = "height";
    public static final String PROP_CSS_CLASS = "cssClass";
    public static final String PROP_CSS_STYLE = "cssStyle";
    public static final String PROP_BG_IMAGE = "bgImage";

    protected PageData m_page;
    protected ColumnData m_column;
    protected IURI m_uri;
    protected Map<String, WiredProperty> m_wiredProperties;
    protected Map<String, Object> m_properties;
    protected Map<String, String> m_layout;

    /**
     * This flag is not copied by the copy constructor.
     */
    protected boolean m_forceThisWiring = false;

    // Constructors

    public PortletData()
    {
        super();
    }

    public PortletData(IURI portlet)
    {
        this();
        setUri(portlet);
    }

    public PortletData(PortletData portlet)
    {
        // Properties and layout maps get shallow copies: the values themselves are shared. Each
        // WiredProperty is copied on its own, so editing the copy's wiring leaves the source
        // untouched. Page and column are not copied, so the new object starts detached.
        this(portlet.getUri());

        // Copy properties.
        addPropertiesTyped(portlet.getPropertiesTyped());

        // Copy wired properties.
        for (Map.Entry<String, WiredProperty> entry : portlet.getWiredPropertiesTyped().entrySet()) {
            addWiredProperty(entry.getKey(), new WiredProperty(entry.getValue()));
        }

        // Copy layout
        addLayoutProperties(portlet.getLayoutProperties());
    }

    // Public instance methods

    public PageData findPage()
    {
        return getPage();
    }

    public PageData getPage()
    {
        return m_page;
    }

    public void setPage(PageData page)
    {
        m_page = page;
    }

    public ColumnData getColumn()
    {
        return m_column;
    }

    public void setColumn(ColumnData column)
    {
        m_column = column;
    }

    public int getIndexInColumn()
    {
        ColumnData column = getColumn();
        if (column != null) {
            // indexOf uses equals, which compares only URIs. When a column holds two portlets with
            // the same URI, both report the index of the first one.
            return column.getItemsTyped().indexOf(this);
        }
        return -1;
    }

    public void print(Writer out, int tabs)
        throws IOException
    {
        for (int i = 0; i < tabs; i++) {
            out.write("\t");
        }
        out.write("<portlet uri=\"");
        IURI uri = getUri();
        // A null URI is written as an empty attribute instead of failing.
        out.write(uri != null ? uri.toString() : "");
        out.write("\">\n");

        int childTabs = tabs + 1;

        // print layout
        PageData.printLayout(getLayoutProperties(), out, childTabs);

        for (int i = 0; i < tabs; i++) {
            out.write("\t");
        }
        out.write("</portlet>\n");
    }

    // URI

    public IURI getUri()
    {
        return m_uri;
    }

    public void setUri(IURI x)
    {
        m_uri = x;
    }

    // Wired properties

    public Map getWiredProperties()
    {
        return getWiredPropertiesTyped();
    }

    public Map<String, WiredProperty> getWiredPropertiesTyped()
    {
        if (m_wiredProperties == null) {
            // The map is created on first access, so this getter never returns null.
            m_wiredProperties = new HashMap<String, WiredProperty>(16);
        }
        return m_wiredProperties;
    }

    public WiredProperty getWiredProperty(String name)
    {
        return getWiredPropertiesTyped().get(name);
    }

    public void addWiredProperty(String name, WiredProperty property)
    {
        getWiredPropertiesTyped().put(name, property);
    }

    public void addWiredProperties(Map properties)
    {
        addWiredPropertiesTyped(properties);
    }

    public void addWiredPropertiesTyped(Map<String, WiredProperty> properties)
    {
        getWiredPropertiesTyped().putAll(properties);
    }

    public WiredProperty removeWiredProperty(String name)
    {
        return getWiredPropertiesTyped().remove(name);
    }

    // Properties

    public Map getProperties()
    {
        return getPropertiesTyped();
    }

    public Map<String, Object> getPropertiesTyped()
    {
        if (m_properties == null) {
            m_properties = new HashMap<String, Object>(16);
        }
        return m_properties;
    }

    public Object getProperty(String name)
    {
        return getPropertiesTyped().get(name);
    }

    public void addProperty(String name, Object value)
    {
        getPropertiesTyped().put(name, value);
    }

    public void addProperties(Map properties)
    {
        addPropertiesTyped(properties);
    }

    public void addPropertiesTyped(Map<String, Object> properties)
    {
        getPropertiesTyped().putAll(properties);
    }

    public Object removeProperty(String name)
    {
        return getPropertiesTyped().remove(name);
    }

    // Layout properties

    public Map<String, String> getLayoutProperties()
    {
        if (m_layout == null) {
            m_layout = new LinkedHashMap<String, String>(16);
        }
        return m_layout;
    }

    public boolean hasLayoutProperty(String name)
    {
        return getLayoutProperties().containsKey(name);
    }

    public String getLayoutProperty(String name)
    {
        return getLayoutProperties().get(name);
    }

    public String setLayoutProperty(String name, String value)
    {
        return getLayoutProperties().put(name, value);
    }

    public void addLayoutProperty(String name, String value)
    {
        getLayoutProperties().put(name, value);
    }

    public void addLayoutProperties(Map<String, String> props)
    {
        getLayoutProperties().putAll(props);
    }

    public void removeLayoutProperty(String name)
    {
        getLayoutProperties().remove(name);
    }

    public void removeAllLayoutProperites()
    {
        getLayoutProperties().clear();
    }

    // Equality

    public boolean equals(Object o)
    {
        // Identity is the URI alone. Two portlets with the same URI are equal even if their
        // layout, properties or wiring differ, and this affects contains, remove and indexOf in
        // the page and its columns.
        if (o instanceof PortletData) {
            PortletData pd = (PortletData) o;

            IURI uri = getUri();
            IURI pduri = pd.getUri();

            if (uri == null) {
                return pduri == null;
            }

            return uri.equals(pduri);
        } else {
            return false;
        }
    }

    /**
     * Overrides <tt>Object.hashCode()</tt>.
     */
    public int hashCode()
    {
        IURI uri = getUri();
        // A null URI hashes to the empty string's hash code. This keeps hashCode consistent with
        // equals, which treats any two null-URI portlets as equal.
        return uri != null ? uri.hashCode() : "".hashCode();
    }

    // Output

    public String toString()
    {
        StringWriter writer = new StringWriter(256);
        try {
            print(writer, 0);
        } catch (IOException e) {
        }
        return writer.toString();
    }

    // Compare

    public int compareTo(PortletData pd)
    {
        IURI uri = getUri();
        IURI pduri = pd.getUri();

        // Portlets without a URI sort after all portlets that have one.
        if (uri == null) {
            return pduri == null ? 0 : 1;
        }
        if (pduri == null) {
            return -1;
        }

        // When both URIs are IThingIDs, they are ordered by database ID. Mixed pairs fall back to
        // comparing their string forms. As a result, the ordering across mixed kinds is not
        // guaranteed to be transitive.
        if (uri instanceof IThingID && pduri instanceof IThingID) {
            IThingID id = (IThingID) uri;
            IThingID pdId = (IThingID) pduri;
            return id.getDbID().compareTo(pdId.getDbID());
        }

        return uri.toString().compareTo(pduri.toString());
    }

    public String getTitlebar()
    {
        return getLayoutProperty(PROP_TITLEBAR);
    }

    public void setTitlebar(String titlebar)
    {
        // Passing null stores a null value instead of removing the key. printLayout skips null
        // values, so the property simply disappears from the output.
        setLayoutProperty(PROP_TITLEBAR, titlebar);
    }

    public String getBorder()
    {
        return getLayoutProperty(PROP_BORDER);
    }

    public void setBorder(String border)
    {
        setLayoutProperty(PROP_BORDER, border);
    }

    public String getWidth()
    {
        return getLayoutProperty(PROP_WIDTH);
    }

    public void setWidth(String width)
    {
        setLayoutProperty(PROP_WIDTH, width);
    }

    public String getHeight() {
        return getLayoutProperty(PROP_HEIGHT);
    }

    public void setHeight(String height) {
        setLayoutProperty(PROP_HEIGHT, height);
    }

    public String getCssClass() {
        return getLayoutProperty(PROP_CSS_CLASS);
    }

    public void setCssClass(String cssClass) {
        setLayoutProperty(PROP_CSS_CLASS, cssClass);
    }

    public String getCssStyle() {
        return getLayoutProperty(PROP_CSS_STYLE);
    }

    public void setCssStyle(String cssStyle) {
        setLayoutProperty(PROP_CSS_STYLE, cssStyle);
    }

    public String getBgImage() {
        return getLayoutProperty(PROP_BG_IMAGE);
    }

    public void setBgImage(String bgImage) {
        setLayoutProperty(PROP_BG_IMAGE, bgImage);
    }

    /**
     * Whether this rendered portlet should be forced to use 'this' wiring in the RenderContainer.  Since multiple
     * portlets of the same URI can be wired to different things, this mechanism can be used to ensure that some
     * portlets get correct wiring for their instance's wiring to different portlets.
     *
     * @return true to use 'this' wiring for this portlet, false to not.
     */
    public boolean isForceThisWiring() {
        return m_forceThisWiring;
    }

    /**
     * Whether this rendered portlet should be forced to use 'this' wiring in the RenderContainer.  Since multiple
     * portlets of the same URI can be wired to different things, this mechanism can be used to ensure that some
     * portlets get correct wiring for their instance's wiring to different portlets.
     *
     * @param forceThisWiring true to use 'this' wiring for this portlet, false to not.
     */
    public void setForceThisWiring(boolean forceThisWiring) {
        m_forceThisWiring = forceThisWiring;
    }
}
