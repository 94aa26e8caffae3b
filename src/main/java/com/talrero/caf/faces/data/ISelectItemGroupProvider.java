package com.talrero.caf.faces.data;

import java.util.List;

import javax.faces.model.SelectItem;

/**
 * The options of a selection.
 */
public interface ISelectItemGroupProvider
{
    public List<SelectItem> getSelectItems();
}
