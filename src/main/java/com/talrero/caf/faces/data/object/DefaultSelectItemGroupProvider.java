/*
 * Converts a mixed list into JSF options, rebuilding the option list on each call.
 */
package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Options given as a list of SelectItems and/or ISelectItemProviders (other objects become an
 * option whose value and label are the object).
 */
public class DefaultSelectItemGroupProvider implements ISelectItemGroupProvider, Serializable
{
    private static final long serialVersionUID = 1L;

    protected List<?> m_items;

    public DefaultSelectItemGroupProvider(List<?> items)
    {
        // A null list becomes empty; a given list is kept by reference, so later changes to it
        // show in the next getSelectItems.
        m_items = items != null ? items : new ArrayList<Object>();
    }

    public List<SelectItem> getSelectItems()
    {
        List<SelectItem> result = new ArrayList<SelectItem>(m_items.size());
        for (Object item : m_items)
        {
            // SelectItem is tested first, so an item that is both is used as is; null entries are
            // skipped, making the result shorter than the list.
            if (item instanceof SelectItem)
                result.add((SelectItem)item);
            else if (item instanceof ISelectItemProvider)
                result.add(((ISelectItemProvider)item).getSelectItem());
            else if (item != null)
                result.add(new SelectItem(item, item.toString()));
        }
        return result;
    }
}
