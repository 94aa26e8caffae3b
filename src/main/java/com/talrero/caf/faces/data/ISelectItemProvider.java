package com.talrero.caf.faces.data;

import javax.faces.model.SelectItem;

/**
 * One option of a selection: a label and a value.
 */
public interface ISelectItemProvider
{
    public String getLabel();

    public Object getValue();

    /**
     * Label and value combined into one item for a selection component.
     */
    public SelectItem getSelectItem();
}
