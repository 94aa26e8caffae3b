/*
 * Models one column of a stored page layout as an ordered list of items, each a portlet or a
 * nested row, plus a string map of layout properties such as width and attributes. Items are
 * linked to this column and to the page when added and unlinked when removed, and setPage pushes a
 * new page down to every current item. Portlet lookups recurse through nested rows depth first.
 * print writes the column as an indented tag named by its type, followed by its layout properties
 * and then each item's own output.
 */
package com.talrero.portal.mech.storage.page;

import com.talrero.caf.common.ListTools;
import com.talrero.portal.system.IURI;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p><b>Description:</b>   Holds Column Bean Data</p>
 */
public class ColumnData 
{
	/**
	 * Keys into the layout property map. The getters and setters below read and write these
	 * entries instead of fields, and the attributes entry holds the whole attribute list as one
	 * string.
	 */
	public static final String PROP_ATTRIBUTES 	= "attributes";
	public static final String PROP_WIDTH 		= "width";
	public static final String PROP_WRAP 		= "wrap";
	public static final String PROP_ALIGN 		= "align";
	public static final String PROP_VALIGN 		= "valign";
	public static final String PROP_CSS_CLASS 	= "cssClass";
	public static final String PROP_CSS_STYLE 	= "cssStyle";
	public static final String PROP_BG_IMAGE 	= "bgImage";

	/**
	 * Tag names that print can emit; getType falls back to the column tag when no type was set.
	 */
	public static final String TYPE_COLUMN 		= "column";
	public static final String TYPE_HOBOS 		= "hobos";
	public static final String TYPE_FLOATERS 	= "floaters";
	
	//
	// Data
	//
	
	protected PageData m_page;
	/**
	 * Row that holds this column, used by getIndexInRow; in this class it is only assigned through
	 * setRow.
	 */
	protected RowData m_row;
    /**
     * Created lazily by getItemsTyped, so other code should go through that getter because the
     * field stays null until first use.
     */
    protected List<IColumnItem> m_items;
    /**
     * A LinkedHashMap, created lazily, so properties keep the order in which they were first put.
     */
    protected Map<String, String> m_layout;
    protected String m_type;
    
    //
    // Constructors
    //

    public ColumnData() 
    {

    }

    public ColumnData(String width)
    {
        this();
        setWidth(width);
    }

    public ColumnData(String width, List<String> attributes)
    {
        this(width);
        // Runs after setWidth, so the width entry comes before the attributes entry in the layout
        // map.
        addAttributesTyped(attributes);
    }
    
    /**
     * Copies items by type: nested rows and portlets are rebuilt through their own copy
     * constructors and re-linked to this column by addItem, and items of any other IColumnItem
     * type are not carried over. Page and row are left unset.
     */
    public ColumnData(ColumnData column)
    {
        this(column.getWidth());
        for (IColumnItem item : column.getItemsTyped())
        {
            if (item instanceof RowData)  { addItem(new RowData((RowData) item)); }
            else if (item instanceof PortletData)  { addItem(new PortletData((PortletData) item)); }
        }
        // putAll runs after the width was set, so it overwrites width with the source's entry and
        // copies every other property.
        addLayoutProperties(column.getLayoutProperties());
        setType(column.getType());
    }

    public PageData getPage()  { return m_page; }
    public void setPage(PageData page)
    {
        m_page = page;
        // Keeps the whole subtree on one page; items added later pick up the page in addItem.
        for (IColumnItem item : getItemsTyped())  { item.setPage(page); }
    }
    
    public RowData getRow()  { return m_row; }
    public void setRow(RowData row)  { m_row = row; }

    public String getType()
    {
        // Stores the default on first read, so an unset type prints as a column tag.
        if (m_type == null)  { m_type = TYPE_COLUMN; }
        return m_type;
    }
    public void setType(String type)  { m_type = type; }
    
    public int getIndexInRow()
    {
        RowData row = getRow();
        // indexOf compares with equals, which ColumnData does not override here, so it looks for
        // this exact instance; the result is -1 both with no row and when the row's list lacks
        // this column.
        if (row != null)
        { return row.getColumnsTyped().indexOf(this); }
        return -1;
    }

    /**
     * Writes the open tag at the given indent, then layout and items one tab deeper, then the
     * close tag. For example, tabs 1 and type column give a tab, <column> and a newline, the
     * nested lines at two tabs, and then a tab, </column> and a newline.
     */
    public void print(Writer out, int tabs) throws IOException
    {
        for (int i = 0; i < tabs; i++)  { out.write("\t"); }
        out.write("<");
        out.write(getType());
        out.write(">\n");
        tabs++;
        PageData.printLayout(getLayoutProperties(), out, tabs);
        for (IColumnItem item : getItemsTyped())
        { item.print(out, tabs); }
        tabs--;
        for (int i = 0; i < tabs; i++)  { out.write("\t"); }
        out.write("</");
        out.write(getType());
        out.write(">\n");
    }
    
    public String toString()
    {
        StringWriter writer = new StringWriter(256);
        try { print(writer, 0); } catch (IOException ex) { /* not bloody likely */ }
        return writer.toString();
    }

    //
    // Portlet Management
    //
    
    public PortletData findPortlet(IURI uri)
    {
        // Searches items in order, descending into nested rows, and returns the first portlet
        // whose URI equals the given one, or null when none match.
        for (IColumnItem item : getItemsTyped())
        {
            if (item instanceof PortletData)
            {
                PortletData portlet = (PortletData) item;
                if (portlet.getUri().equals(uri))  { return portlet; }
            }
            else if (item instanceof RowData)
            {
                RowData row = (RowData) item;
                PortletData portlet = row.findPortlet(uri);
                if (portlet != null)  { return portlet; }
            }
        }
        return null;
    }
    
    public List<PortletData> listPortlets(List<PortletData> portlets)
    {
        // A null argument starts a new list. Otherwise results are appended to the caller's list
        // and that same list is returned, so one list can gather portlets from several columns in
        // depth-first order.
        if (portlets == null)  { portlets = new ArrayList(16); }
        for (IColumnItem item : getItemsTyped())
        {
            if (item instanceof PortletData)
            { portlets.add((PortletData) item); }
            else if (item instanceof RowData)
            { ((RowData) item).listPortlets(portlets); }
        }
        return portlets;
    }
    
    //
    // Attribute Management
    //
    
    public List getAttributes()
    { return getAttributesTyped(); }
    public List<String> getAttributesTyped()
    {
        // Parses the attributes string on every call and wraps it in a fresh ArrayList that
        // callers may edit. Changes reach the column only when the list is written back, as the
        // mutators below do.
        return new ArrayList(
            ListTools.stringToList(getLayoutProperty(PROP_ATTRIBUTES)));
    }

    public boolean hasAttribute(String attr)
    { return getAttributesTyped().contains(attr); }

    public void addAttribute(String attr)
    {
        // Each attribute mutator reads the list, edits it and writes the joined string back.
        // addAttribute does not check for duplicates, so an attribute can appear twice.
        List<String> attributes = getAttributesTyped();
        attributes.add(attr);
        setLayoutProperty(PROP_ATTRIBUTES, ListTools.listToString(attributes));
    }
    
    public void addAttributes(List attrs)
    { addAttributesTyped(attrs); }
    public void addAttributesTyped(List<String> attrs)
    {
        List<String> attributes = getAttributesTyped();
        attributes.addAll(attrs);
        setLayoutProperty(PROP_ATTRIBUTES, ListTools.listToString(attributes));
    }

    public boolean removeAttribute(String attr)
    {
        List<String> attributes = getAttributesTyped();
        // Removes only the first occurrence; the string is rewritten even when nothing was
        // removed.
        boolean result = attributes.remove(attr);
        setLayoutProperty(PROP_ATTRIBUTES, ListTools.listToString(attributes));
        return result;
    }
    
    public void removeAllAttributes()
    {
        List<String> attributes = getAttributesTyped();
        attributes.clear();
        setLayoutProperty(PROP_ATTRIBUTES, ListTools.listToString(attributes));
    }
    
    public void printAttributes(Writer out)
        throws IOException
    {
        String attributes = getLayoutProperty(PROP_ATTRIBUTES);
        // Writes the stored string as it is, and writes nothing when the property is absent.
        if (attributes != null)  { out.write(attributes); }
    }

    //
    // Portlet Management
    //
    
    public List getPortlets()
    { return getPortletsTyped(); }
    public List<PortletData> getPortletsTyped()
    {
        List<IColumnItem> items = getItemsTyped();
        // Builds a new list of just the portlet items, in item order. Rows are skipped, and
        // editing the list does not change the column.
        List<PortletData> portlets = new ArrayList(items.size());
        for (IColumnItem item : items)
        {
            if (item instanceof PortletData)  { portlets.add((PortletData) item); }
        }
        return portlets;
    }

    public boolean hasPortlet(PortletData portlet)
    { return hasItem(portlet); }
    
    public void addPortlet(PortletData portlet)
    {
        addItem(portlet);
    }
    
    public void addPortlet(PortletData portlet, int index)
    {
        if (index == -1)
        {
            addItem(portlet);
        }
        else
        {
            // The index counts portlets only, not rows. It is mapped to the item position of the
            // portlet now at that index, so the new portlet goes just before it. For items [row,
            // p0, row, p1], index 1 finds p1 at item position 3 and inserts there. An index of -1
            // appends, and any other index outside the portlet list throws
            // IndexOutOfBoundsException.
            PortletData before = getPortletsTyped().get(index);
            addItem(portlet, getItemsTyped().indexOf(before));
        }
    }
    
    public boolean removePortlet(PortletData portlet)
    {
        return removeItem(portlet);
    }
    
    public void removePortlet(int index)
    {
        // The index counts portlets only, as in addPortlet.
        removeItem(getPortletsTyped().get(index));
    }
    
    public void removeAllPortlets()
    {
        // Iterates over a separate list, so removing items does not disturb the iteration.
        for (PortletData portlet : new ArrayList<PortletData>(getPortletsTyped()))
        { removeItem(portlet); }
    }
    
    //
    // Row Management
    //
    
    public List<RowData> getRowsTyped()
    {
        List<IColumnItem> items = getItemsTyped();
        List<RowData> rows = new ArrayList(items.size());
        for (IColumnItem item : items)
        {
            if (item instanceof RowData)  { rows.add((RowData) item); }
        }
        return rows;
    }
    
    //
    // General Item Management
    //
    
    public List<IColumnItem> getItemsTyped()
    {
        if (m_items == null)  { m_items = new ArrayList<IColumnItem>(16); }
        return m_items;
    }
    
    public boolean hasItem(IColumnItem item)
    { return getItemsTyped().contains(item); }
    
    public void addItem(IColumnItem item)
    {
        // Links page and column before inserting. An item moved from another column is not removed
        // from that column's list here.
        item.setPage(getPage());
        item.setColumn(this);
        getItemsTyped().add(item);
    }
    
    public void addItem(IColumnItem item, int index)
    {
        item.setPage(getPage());
        item.setColumn(this);
        getItemsTyped().add(index, item);
    }
    
    public boolean removeItem(IColumnItem item)
    {
        // Unlinks page and column only when the item was present, so removing an item held
        // elsewhere leaves its links intact.
        if (getItemsTyped().remove(item))
        {
            item.setPage(null);
            item.setColumn(null);
            return true;
        }
        return false;
    }
    
    public void removeItem(int index)
    {
        // A bad index throws IndexOutOfBoundsException before any links are cleared.
        IColumnItem item = getItemsTyped().remove(index);
        item.setPage(null);
        item.setColumn(null);
    }
    
    public void removeAllItems()
    {
        // Walks from the end, so each removal leaves the remaining lower indices valid.
        for (int i = getItemsTyped().size() - 1; i >= 0; i--)
        { removeItem(i); }
    }
    
    //
    // Layout
    //
    
    public Map<String, String> getLayoutProperties()
    {
        if (m_layout == null)  { m_layout = new LinkedHashMap(16); }
        return m_layout;
    }
    
    public boolean hasLayoutProperty(String name)
    { return getLayoutProperties().containsKey(name); }
    public String getLayoutProperty(String name)
    { return getLayoutProperties().get(name); }
    /**
     * Returns the previous value, or null if the key was absent. addLayoutProperty does the same
     * put but discards that value.
     */
    public String setLayoutProperty(String name, String value)
    { return getLayoutProperties().put(name, value); }
    public void addLayoutProperty(String name, String value)
    { getLayoutProperties().put(name, value); }
    public void addLayoutProperties(Map<String, String> props)
    { getLayoutProperties().putAll(props); }
    public void removeLayoutProperty(String name)
    { getLayoutProperties().remove(name); }
    public void removeAllLayoutProperites()
    { getLayoutProperties().clear(); }
    
    /**
     * Convenience accessors over the layout map; each getter returns null when its key is unset.
     */
    public String getWidth()  { return getLayoutProperty(PROP_WIDTH); }
    public void setWidth(String width)  { setLayoutProperty(PROP_WIDTH, width); }

    public String getWrap()  { return getLayoutProperty(PROP_WRAP); }
    public void setWrap(String wrap)  { setLayoutProperty(PROP_WRAP, wrap); }

    public String getAlign()  { return getLayoutProperty(PROP_ALIGN); }
    public void setAlign(String align)  { setLayoutProperty(PROP_ALIGN, align); }

    public String getValign()  { return getLayoutProperty(PROP_VALIGN); }
    public void setValign(String valign)  { setLayoutProperty(PROP_VALIGN, valign); }

    public String getCssClass()  { return getLayoutProperty(PROP_CSS_CLASS); }
    public void setCssClass(String cssClass)  { setLayoutProperty(PROP_CSS_CLASS, cssClass); }

    public String getCssStyle()  { return getLayoutProperty(PROP_CSS_STYLE); }
    public void setCssStyle(String cssStyle)  { setLayoutProperty(PROP_CSS_STYLE, cssStyle); }

    public String getBgImage()  { return getLayoutProperty(PROP_BG_IMAGE); }
    public void setBgImage(String bgImage)  { setLayoutProperty(PROP_BG_IMAGE, bgImage); }

}
