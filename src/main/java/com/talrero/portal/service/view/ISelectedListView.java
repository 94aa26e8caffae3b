package com.talrero.portal.service.view;

import com.talrero.portal.service.meta2.view.IThingListView;

/**
 * A thing list in which one entry may be marked as selected.
 */
public interface ISelectedListView extends IThingListView
{
    /**
     * @return The selected view
     */
    public IView getSelectedView();

    /**
     * @param view View to test
     * @return <b>true</b> if the view is selected within the list, 
     * <b>false</b> if not.
     */
    public boolean isSelected(IView view);
}
