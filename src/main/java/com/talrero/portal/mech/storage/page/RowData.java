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
 * Row node of a page layout. It owns its columns and a map of layout properties. Row attributes
 * are not kept in a field of their own; they live inside that map as one string under
 * PROP_ATTRIBUTES.
 */
@SuppressWarnings(value={"unchecked","deprecation","serial"})
public class RowData
			implements IColumnItem
{
	/**
	 * Layout property for tag attributes.
	 */
	public static final String PROP_ATTRIBUTES = "attributes";
	
	/**
	 * Layout property for row height.
	 */
	public static final String PROP_HEIGHT = "height";	
	
	/**
	 * Layout property for row CSS class.
	 */
	public static final String PROP_CSS_CLASS = "cssClass";
	
	/**
	 * Layout property for row CSS style.
	 */
	public static final String PROP_CSS_STYLE = "cssStyle";
	
	/**
	 * Layout property for row background image.
	 */
	public static final String PROP_BG_IMAGE = "bgImage";
	
	
	// Back reference to the owning page. setPage also pushes it down to every column, so the row
	// and its columns agree.
	protected PageData m_page;
	// Column this row is nested in, if any. Nothing in this class sets it; only setColumn changes
	// it.
	protected ColumnData m_column;
	// Created lazily by getColumnsTyped, so it may be null until first access.
	protected List<ColumnData> m_columns;
	// Created lazily by getLayoutProperties, so it may be null until first access.
	protected Map<String,String> m_layout;
	
	public RowData()
	{
		super();
	}
	
	/**
	 * Constructor. Supports rows with attributes.
	 */
	public RowData(List<String> attributes)
	{
		this();
		// The attributes go through the layout map, the same as addAttributesTyped on an existing
		// row.
		addAttributesTyped(attributes);
	}
	
	/**
	 * Copy constructor.
	 */
	public RowData(RowData row)
	{
		this();
		// Each column is copied and attached to this row through addColumn, so the two rows share
		// no ColumnData. The page is not copied, so the new row stays detached until setPage is
		// called.
		for (ColumnData column : row.getColumnsTyped())
			addColumn(new ColumnData(column));
		// Entries are copied into this row's own map; the String values themselves are shared.
		addLayoutProperties(row.getLayoutProperties());
	}

	public PageData getPage()
	{
		return m_page;
	}

	public void setPage(PageData page)
	{
		m_page = page;
		// Keeps every child column on the same page as the row; addColumn relies on the row's page
		// being current.
		for (ColumnData column : getColumnsTyped())
			column.setPage(page);
	}

	public ColumnData getColumn()
	{
		return m_column;
	}

	public void setColumn(ColumnData column)
	{
		m_column = column;
	}
	
	public int getIndexInPage()
	{
		PageData page = getPage();
		// Returns -1 when there is no page or the row is not in its list. indexOf matches by
		// equals, which this class does not override, so it compares identity.
		return (page != null)? page.getRowsTyped().indexOf(this) : -1;
	}

	public int getIndexInColumn()
	{
		ColumnData column = getColumn();
		// Returns -1 when there is no column or the row is not among its items.
		return (column != null)? column.getItemsTyped().indexOf(this) : -1;
	}

	public void print(Writer out, int tabs)
			throws IOException
	{
		// Layout is written before columns, and children are indented one tab deeper, e.g. tabs=1
		// puts the row tag at one tab and its columns at two.
		for (int i = 0; i < tabs; i++)
			out.write("\t");
		out.write("<row>\n");
		int childTabs = tabs + 1;
		PageData.printLayout(getLayoutProperties(),out,childTabs);
		for (ColumnData column : getColumnsTyped())
			column.print(out,childTabs);
		for (int i = 0; i < tabs; i++)
			out.write("\t");
		out.write("</row>\n");
	}
	
	public String toString()
	{
		StringWriter writer = new StringWriter(256);
		// StringWriter does not raise real I/O errors, so the catch only satisfies the signature.
		try { print(writer,0); } catch (IOException ignore) { }
		return writer.toString();
	}

	public PortletData findPortlet(IURI uri)
	{
		// Returns the first match in column order, or null if no column holds the portlet.
		for (ColumnData column : getColumnsTyped())
		{
			PortletData portlet = column.findPortlet(uri);
			if (portlet != null)
				return portlet;
		}
		return null;
	}

	public List<PortletData> listPortlets(List<PortletData> portlets)
	{
		// Results are appended to the caller's list when one is given, so several rows can collect
		// into one list.
		if (portlets == null)
			portlets = new ArrayList(16);
		for (ColumnData column : getColumnsTyped())
			column.listPortlets(portlets);
		return portlets;
	}
	
	/**
	 * Gets the list of attributes associated with the row tag.
	 *
	 * @return list of attributes.
	 */
	public List getAttributes()
	{
		return getAttributesTyped();
	}
	
	/**
	 * Gets the list of attributes associated with the row tag.
	 *
	 * @return list of attributes.
	 */
	public List<String> getAttributesTyped()
	{
		// Builds a fresh list on every call, so changing the returned list does not change the
		// row. Callers must write changes back through setLayoutProperty, as the methods below do.
		return new ArrayList<String>(ListTools.stringToList(getLayoutProperty(PROP_ATTRIBUTES)));
	}
	
	/**
	 * Checks if a given attribute is associated with the row tag.
	 * 
	 * @param attr The attribute.
	 * @return true if any only if the attribute is associated with the row tag.
	 */
	public boolean hasAttribute(String attr)
	{
		return getAttributesTyped().contains(attr);
	}

	/**
	 * Associates a given attribute with the row tag.
	 * @param attr The attribute.
	 */
	public void addAttribute(String attr)
	{
		// Read, modify, write back. List.add does not check for duplicates, so adding an existing
		// attribute stores it twice.
		List<String> attributes = getAttributesTyped();
		attributes.add(attr);
		setLayoutProperty(PROP_ATTRIBUTES,ListTools.listToString(attributes));
	}

	/**
	 * Associates a list of attributes with the row tag.
	 * 
	 * @param attrs The attribute list.
	 */
	public void addAttributes(List attrs)
	{
		addAttributesTyped(attrs);
	}
	
	/**
	 * Associates a list of attributes with the row tag.
	 * 
	 * @param attrs The attribute list.
	 */
	public void addAttributesTyped(List<String> attrs)
	{
		List<String> attributes = getAttributesTyped();
		attributes.addAll(attrs);
		setLayoutProperty(PROP_ATTRIBUTES,ListTools.listToString(attributes));
	}

	/**
	 * Removes an attribute associated with the row tag.
	 * 
	 * @param attr The attribute.
	 * @return true if any only if the attribute is removed.
	 */
	public boolean removeAttribute(String attr)
	{
		List<String> attributes = getAttributesTyped();
		// Removes only the first occurrence. The property is rewritten even when nothing was
		// removed.
		boolean result = attributes.remove(attr);
		setLayoutProperty(PROP_ATTRIBUTES,ListTools.listToString(attributes));
		return result;
	}
	
	public void removeAllAttributes()
	{
		List<String> attributes = getAttributesTyped();
		attributes.clear();
		// Leaves the property set to the string form of an empty list rather than removing the
		// key.
		setLayoutProperty(PROP_ATTRIBUTES,ListTools.listToString(attributes));
	}

	public void printAttributes(Writer out)
			throws IOException
	{
		String attributes = getLayoutProperty(PROP_ATTRIBUTES);
		if (attributes != null)
			out.write(attributes);
	}

	public List getColumns()
	{
		return getColumnsTyped();
	}

	public List<ColumnData> getColumnsTyped()
	{
		// Returns the live list. Adding to it directly skips the setPage/setRow wiring that
		// addColumn does.
		if (m_columns == null)
			m_columns = new ArrayList(16);
		return m_columns;
	}

	public boolean hasColumn(ColumnData column)
	{
		return getColumnsTyped().contains(column);
	}

	public void addColumn(ColumnData column)
	{
		// Page and row are set before insertion, so the column is already wired when it becomes
		// visible in the list.
		column.setPage(getPage());
		column.setRow(this);
		getColumnsTyped().add(column);
	}

	public void addColumn(ColumnData column, int index)
	{
		column.setPage(getPage());
		column.setRow(this);
		// The index must be in 0..size, or List.add throws IndexOutOfBoundsException.
		getColumnsTyped().add(index,column);
	}

	public boolean removeColumn(ColumnData column)
	{
		// A column is detached only if it was actually in this row.
		if (getColumnsTyped().remove(column))
		{
			column.setPage(null);
			column.setRow(null);
			return true;
		}
		else
			return false;
	}

	public void removeColumn(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside the list.
		ColumnData column = getColumnsTyped().remove(index);
		column.setPage(null);
		column.setRow(null);
	}

	public void removeAllColumns()
	{
		// Walks backwards so removing an entry does not shift the indices still to be visited.
		for (int i = getColumnsTyped().size()-1; i >= 0; i--)
			removeColumn(i);
	}

	public Map<String,String> getLayoutProperties()
	{
		if (m_layout == null)
			m_layout = new LinkedHashMap(16);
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
		// Returns the previous value, or null if the key was absent.
		return getLayoutProperties().put(name,value);
	}

	public void addLayoutProperty(String name, String value)
	{
		// Same as setLayoutProperty but discards the previous value.
		getLayoutProperties().put(name,value);
	}

	public void addLayoutProperties(Map<String,String> props)
	{
		// Existing keys are overwritten by the values in props.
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
	
	public String getHeight()
	{
		return getLayoutProperty(PROP_HEIGHT);
	}

	public void setHeight(String height)
	{
		setLayoutProperty(PROP_HEIGHT,height);
	}

	public String getCssClass()
	{
		return getLayoutProperty(PROP_CSS_CLASS);
	}

	public void setCssClass(String cssClass)
	{
		setLayoutProperty(PROP_CSS_CLASS,cssClass);
	}

	public String getCssStyle()
	{
		return getLayoutProperty(PROP_CSS_STYLE);
	}

	public void setCssStyle(String cssStyle)
	{
		setLayoutProperty(PROP_CSS_STYLE,cssStyle);
	}

	public String getBgImage()
	{
		return getLayoutProperty(PROP_BG_IMAGE);
	}

	public void setBgImage(String bgImage)
	{
		setLayoutProperty(PROP_BG_IMAGE,bgImage);
	}
}
