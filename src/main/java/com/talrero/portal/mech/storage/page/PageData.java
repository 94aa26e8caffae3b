/*
 * Holds one page's layout as rows plus two special portlet columns, "floaters" and "hobos", along
 * with an ordered map of layout properties, and writes the whole tree out as indented XML-like
 * text. Adding a row or portlet sets its back-references to this page, and for portlets to their
 * column; removing one clears them. The row and property collections and both columns are created
 * on first access. Printing and portlet lookup visit rows first, then floaters, then hobos.
 */
package com.talrero.portal.mech.storage.page;

import com.talrero.portal.system.IURI;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Model object for page
 */
public class PageData
{
    /**
     * Nullable; it is only stored and returned, and it is the one value the copy constructor
     * passes on unchanged.
     */
    protected IURI m_uri;
    protected List<RowData> m_rows;
    /**
     * Created on demand by getHobosColumn, which also sets the column's page and its "hobos" type.
     */
    protected ColumnData m_hobos;
    protected ColumnData m_floaters;
    /**
     * Created on demand as a LinkedHashMap, so layout lines print in the order the properties were
     * first added.
     */
    protected Map<String, String> m_layout;
    /**
     * Starts true and is not copied by the copy constructor; print never reads it.
     */
    protected boolean m_canEdit = true;

    // Constructors

    public PageData()
    {
        super();
    }

    public PageData(IURI page)
    {
        this();
        setUri(page);
    }

    /**
     * Builds new RowData and PortletData objects through their copy constructors and adds them
     * with addRow, addFloater and addHobo, so every copy points at this page and column rather
     * than the source page. Layout properties and the edit flag are not copied.
     */
    public PageData(PageData page)
    {
        this(page.getUri());

        for (RowData row : page.getRowsTyped()) {
            addRow(new RowData(row));
        }

        for (PortletData portlet : page.getFloatersTyped()) {
            addFloater(new PortletData(portlet));
        }

        for (PortletData portlet : page.getHobosTyped()) {
            addHobo(new PortletData(portlet));
        }
    }

    // Static utilities

    public static String escapeXML(String s)
    {
        // j tracks the position in the buffer, which grows as entities replace single characters
        if (s == null || s.length() < 1) {
            // Both null and empty input give the empty string, so printLayout writes name="" for a
            // null key.
            return "";
        }
        final int len = s.length();
        // Stays null until the first special character is found, so input with nothing to escape
        // comes back as the same String instance.
        StringBuffer b = null;
        // Walks the source with i and the output buffer with j. Each replacement grows the buffer
        // by the entity length minus one, so j is advanced by that much extra. For "a<b", i=1 and
        // j=1 turn into "&lt;", j jumps to 4, and the loop's j++ makes it 5, which is where 'b'
        // now sits.
        for (int i = 0, j = 0; i < len; i++, j++) {
            char ch = s.charAt(i);
            if (ch == '&') {
                if (b == null) {
                    b = new StringBuffer(s);
                }
                b.replace(j, j + 1, "&amp;");
                j += 4;
            } else if (ch == '<') {
                if (b == null) {
                    b = new StringBuffer(s);
                }
                b.replace(j, j + 1, "&lt;");
                j += 3;
            } else if (ch == '>') {
                if (b == null) {
                    b = new StringBuffer(s);
                }
                b.replace(j, j + 1, "&gt;");
                j += 3;
            } else if (ch == '"') {
                if (b == null) {
                    b = new StringBuffer(s);
                }
                b.replace(j, j + 1, "&quot;");
                j += 5;
            } else if (ch == '\'') {
                if (b == null) {
                    b = new StringBuffer(s);
                }
                b.replace(j, j + 1, "&apos;");
                j += 5;
            }
        }
        return b != null ? b.toString() : s;
    }

    /**
     * Writes one self-closing layout line per property whose value is non-null and non-empty,
     * escaping both name and value. For example, with tabs=1 the entry a -> x<y prints as a tab
     * followed by <layout name="a" value="x&lt;y" />.
     */
    public static void printLayout(Map<String, String> properties, Writer out, int tabs)
        throws IOException
    {
        for (Map.Entry<String, String> property : properties.entrySet()) {
            String value = property.getValue();
            if (value == null || value.length() < 1) {
                continue;
            }
            String name = escapeXML(property.getKey());
            value = escapeXML(value);
            for (int i = 0; i < tabs; i++) {
                out.write("\t");
            }
            out.write("<layout name=\"");
            out.write(name);
            out.write("\" value=\"");
            out.write(value);
            out.write("\" />\n");
        }
    }

    // Public instance methods & utilities

    public IURI getUri()
    {
        return m_uri;
    }

    public void setUri(IURI uri)
    {
        m_uri = uri;
    }

    /**
     * Raw-typed variant of getRowsTyped; it returns the same list.
     */
    public List getRows()
    {
        return getRowsTyped();
    }

    public List<RowData> getRowsTyped()
    {
        // Direct edits to the returned list skip setPage, so rows added that way keep their old
        // page reference.
        if (m_rows == null)
            m_rows = new ArrayList<RowData>(8);
        return m_rows;
    }

    public boolean hasRows(RowData row)
    {
        return getRowsTyped().contains(row);
    }

    public boolean hasRow(RowData row)
    {
        return getRowsTyped().contains(row);
    }

    public void addRow(RowData row)
    {
        // The back-reference is set before the row joins the list.
        row.setPage(this);
        getRowsTyped().add(row);
    }

    public void addRow(RowData row, int index)
    {
        row.setPage(this);
        getRowsTyped().add(index, row);
    }

    public boolean removeRow(RowData row)
    {
        // List.remove matches the row by equals and removes only the first match; the page
        // reference is cleared only when something was removed.
        if (getRowsTyped().remove(row)) {
            row.setPage(null);
            return true;
        }
        return false;
    }

    public void removeRow(int index)
    {
        // ArrayList throws IndexOutOfBoundsException for an index outside 0..size-1, before any
        // page reference changes.
        RowData row = getRowsTyped().remove(index);
        row.setPage(null);
    }

    public ColumnData getHobosColumn()
    {
        if (m_hobos == null) {
            // Goes through the setter so that a lazily made column also gets its page and type.
            setHobosColumn(new ColumnData());
        }
        return m_hobos;
    }

    public void setHobosColumn(ColumnData hobos)
    {
        m_hobos = hobos;
        // A null column is accepted; the next getHobosColumn call then replaces it with a new,
        // empty one.
        if (hobos != null) {
            hobos.setPage(this);
            hobos.setType("hobos");
        }
    }

    public List getHobos()
    {
        return getHobosTyped();
    }

    public List<PortletData> getHobosTyped()
    {
        // The cast through a raw List is unchecked, so items of another IColumnItem type in this
        // column would only fail when read as PortletData.
        return (List<PortletData>) (List) getHobosColumn().getItemsTyped();
    }

    public boolean hasHobo(PortletData hobo)
    {
        return getHobosTyped().contains(hobo);
    }

    public void addHobo(PortletData hobo)
    {
        // Portlet equality is by URI, so hasHobo and removeHobo match any portlet with the same
        // URI, not only this instance.
        hobo.setColumn(getHobosColumn());
        hobo.setPage(this);
        getHobosTyped().add(hobo);
    }

    public boolean removeHobo(PortletData hobo)
    {
        if (getHobosTyped().remove(hobo)) {
            hobo.setColumn(null);
            hobo.setPage(null);
            return true;
        }
        return false;
    }

    public ColumnData getFloatersColumn()
    {
        if (m_floaters == null) {
            setFloatersColumn(new ColumnData());
        }
        return m_floaters;
    }

    public void setFloatersColumn(ColumnData floaters)
    {
        m_floaters = floaters;
        if (floaters != null) {
            floaters.setPage(this);
            floaters.setType("floaters");
        }
    }

    public List<PortletData> getFloatersTyped()
    {
        // Same unchecked raw-list cast as getHobosTyped, over the floaters column.
        return (List<PortletData>) (List) getFloatersColumn().getItemsTyped();
    }

    public boolean hasFloater(PortletData hobo)
    {
        return getFloatersTyped().contains(hobo);
    }

    public void addFloater(PortletData hobo)
    {
        hobo.setColumn(getFloatersColumn());
        hobo.setPage(this);
        getFloatersTyped().add(hobo);
    }

    public boolean removeFloater(PortletData hobo)
    {
        if (getFloatersTyped().remove(hobo)) {
            hobo.setColumn(null);
            hobo.setPage(null);
            return true;
        }
        return false;
    }

    // Output

    public String toString()
    {
        // Any IOException from print is dropped, and the text written up to that point is
        // returned.
        StringWriter writer = new StringWriter(256);
        try {
            print(writer, 0);
        } catch (IOException e) {
        }
        return writer.toString();
    }

    public void print(Writer out, int tabs)
        throws IOException
    {
        for (int i = 0; i < tabs; i++) {
            out.write("\t");
        }
        // Children use one more tab than the enclosing page tags. With tabs=0, rows print at depth
        // 1 between <page> and </page>, in the order layout, rows, floaters, hobos.
        out.write("<page>\n");

        int childTabs = tabs + 1;

        // print layout
        printLayout(getLayoutProperties(), out, childTabs);

        // print rows
        for (RowData row : getRowsTyped()) {
            row.print(out, childTabs);
        }

        // print floaters
        getFloatersColumn().print(out, childTabs);

        // print hobos
        getHobosColumn().print(out, childTabs);

        for (int i = 0; i < tabs; i++) {
            out.write("\t");
        }
        out.write("</page>\n");
    }

    // Find

    public PortletData findPortlet(IURI uri)
    {
        // The first match wins in the order rows, floaters, hobos, so a URI found in a row hides
        // the same URI in either column. Like print, this creates missing columns.
        PortletData portlet;

        // Rows
        for (RowData row : getRowsTyped()) {
            portlet = row.findPortlet(uri);
            if (portlet != null) {
                return portlet;
            }
        }

        // Floaters
        portlet = getFloatersColumn().findPortlet(uri);
        if (portlet != null) {
            return portlet;
        }

        // Hobos
        portlet = getHobosColumn().findPortlet(uri);
        if (portlet != null) {
            return portlet;
        }

        return null;
    }

    // Portlet list

    public Iterator listPortlets()
    {
        // Iterates over a new list built on each call.
        return listPortlets(null).iterator();
    }

    /**
     * Appends to the given list, or to a new one when it is null, and returns that list. It reads
     * m_floaters and m_hobos directly, so unlike print and findPortlet it never creates empty
     * columns.
     */
    public List<PortletData> listPortlets(List<PortletData> portlets)
    {
        if (portlets == null) {
            portlets = new ArrayList<PortletData>(16);
        }

        // Rows
        for (RowData row : getRowsTyped()) {
            row.listPortlets(portlets);
        }

        // Floaters
        if (m_floaters != null) {
            m_floaters.listPortlets(portlets);
        }

        // Hobos
        if (m_hobos != null) {
            m_hobos.listPortlets(portlets);
        }

        return portlets;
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

    /**
     * Returns the value it replaced, or null when the name was new or was mapped to null.
     */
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

    /**
     * @return the canEdit
     */
    public boolean getCanEdit()
    {
        return m_canEdit;
    }

    /**
     * @param canEdit the canEdit to set
     */
    public void setCanEdit(boolean canEdit)
    {
        this.m_canEdit = canEdit;
    }
}
