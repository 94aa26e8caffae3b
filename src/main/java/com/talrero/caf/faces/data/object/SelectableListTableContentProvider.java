/*
 * Walks a private copy of a list with a cursor: setRowIndex moves it and publishes the current row
 * into the request map under the row variable, which is what the row ID expression reads.
 * Selection is kept as a set of row IDs rather than indexes, and is cleared when the list is
 * replaced. Because getRowId depends on that published row, setRowById and getSelectedRows move
 * the cursor through setRowIndex; setRowById leaves it on the match or at -1, while
 * getSelectedRows restores the previous position.
 */
package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.ITableContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * A table over a list whose rows can be selected. The row ID of a row is the value of the row ID
 * expression evaluated with the row published under the row variable (the row index when no
 * expression is set).
 */
public class SelectableListTableContentProvider implements ITableContentProvider, Serializable
{
    private static final long serialVersionUID = 1L;

    protected List<Object> m_list = new ArrayList<Object>();
    /**
     * -1 means no current row; isRowAvailable also rejects any index at or past the list size.
     */
    protected int m_rowIndex = -1;
    protected String m_rowVariable;
    protected String m_rowIdExpression;
    protected boolean m_canTemplateRow = false;
    /**
     * Rows sharing an ID share their selection state.
     */
    protected Set<String> m_selectedRowIds = new LinkedHashSet<String>();

    public List<Object> getList()
    {
        return m_list;
    }

    public void setList(Collection<?> list)
    {
        // Copies the collection so later changes by the caller are not seen; cursor and selection
        // are reset because old IDs may name different rows.
        m_list = list != null ? new ArrayList<Object>(list) : new ArrayList<Object>();
        m_rowIndex = -1;
        m_selectedRowIds.clear();
    }

    public String getRowIdExpression()
    {
        return m_rowIdExpression;
    }

    public void setRowIdExpression(String rowIdExpression)
    {
        m_rowIdExpression = rowIdExpression;
    }

    public boolean getCanTemplateRow()
    {
        return m_canTemplateRow;
    }

    public void setCanTemplateRow(boolean canTemplateRow)
    {
        m_canTemplateRow = canTemplateRow;
    }

    public int getRowCount()
    {
        return m_list.size();
    }

    public int getRowIndex()
    {
        return m_rowIndex;
    }

    public void setRowIndex(int rowIndex)
    {
        m_rowIndex = rowIndex;
        FacesContext fc = FacesContext.getCurrentInstance();
        // Without a row variable or FacesContext nothing is published, and a row ID expression
        // cannot see the row.
        if (m_rowVariable != null && fc != null)
        {
            Map<String, Object> requestMap = fc.getExternalContext().getRequestMap();
            // Removing the variable when the cursor is off the list keeps a stale row from
            // lingering in the request.
            if (isRowAvailable())
                requestMap.put(m_rowVariable, getCurrentRow());
            else
                requestMap.remove(m_rowVariable);
        }
    }

    public boolean isRowAvailable()
    {
        return m_rowIndex >= 0 && m_rowIndex < m_list.size();
    }

    public Object getCurrentRow()
    {
        return isRowAvailable() ? m_list.get(m_rowIndex) : null;
    }

    public String getRowVariable()
    {
        return m_rowVariable;
    }

    public void setRowVariable(String varName)
    {
        m_rowVariable = varName;
    }

    public Object[] getPropertyKeys()
    {
        return ContentProviderUtils.getPropertyKeys(getCurrentRow());
    }

    public Class<?> getType(Object propertyKey)
    {
        return ContentProviderUtils.getType(getCurrentRow(), propertyKey);
    }

    public Object getValue(Object propertyKey)
    {
        return ContentProviderUtils.getValue(getCurrentRow(), propertyKey);
    }

    public boolean hasProperty(Object propertyKey)
    {
        return ContentProviderUtils.hasProperty(getCurrentRow(), propertyKey);
    }

    public String getRowId()
    {
        if (!isRowAvailable())
            return null;
        FacesContext fc = FacesContext.getCurrentInstance();
        // Falls back to the index as text, e.g. row 3 gives "3".
        if (m_rowIdExpression == null || fc == null)
            return String.valueOf(m_rowIndex);
        ELContext el = fc.getELContext();
        // The expression is parsed on each call and evaluated against whatever row setRowIndex
        // last published; a null result yields a null ID, which can never be selected.
        ValueExpression ve = fc.getApplication().getExpressionFactory().createValueExpression(el, m_rowIdExpression, Object.class);
        Object id = ve.getValue(el);
        return id != null ? id.toString() : null;
    }

    public boolean isAddressable()
    {
        return true;
    }

    public void setRowById(String id)
    {
        // Linear scan that evaluates each row's ID; the first match wins, and a null id or no
        // match leaves the cursor at -1.
        for (int i = 0; i < m_list.size(); i++)
        {
            setRowIndex(i);
            if (id != null && id.equals(getRowId()))
                return;
        }
        setRowIndex(-1);
    }

    public boolean isSelected()
    {
        String id = getRowId();
        return id != null && m_selectedRowIds.contains(id);
    }

    public void setSelected(boolean selected)
    {
        String id = getRowId();
        if (id == null)
            return;
        if (selected)
            m_selectedRowIds.add(id);
        else
            m_selectedRowIds.remove(id);
    }

    /**
     * The rows currently selected, in list order.
     */
    public List<Object> getSelectedRows()
    {
        List<Object> rows = new ArrayList<Object>();
        // Calling setRowIndex with the saved index also republishes that row's variable.
        int saved = m_rowIndex;
        for (int i = 0; i < m_list.size(); i++)
        {
            setRowIndex(i);
            if (isSelected())
                rows.add(getCurrentRow());
        }
        setRowIndex(saved);
        return rows;
    }
}
