/*
 * A ThingListView that also holds one selected view. isSelected compares a given view with it
 * using equals. The three-argument constructor seeds the list with views and uses one root ID for
 * both the resource ID and the root ID.
 */
package com.talrero.portal.service.view.impl;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.meta2.view.impl.ThingListView;
import com.talrero.portal.service.view.ISelectedListView;
import com.talrero.portal.service.view.IView;

import java.util.Collection;

/**
 * Default ISelectedListView implementation
 */
public class SelectedListView
extends ThingListView
implements ISelectedListView
{
	/*-- Member declaration ----------------------------------------------------*/
	private static final long serialVersionUID = 5752230962912069102L;
	/**
	 * Null unless a constructor argument or setSelectedView supplies a view.
	 */
	private IView m_selectedView;

	/*-- Member methods --------------------------------------------------------*/
	/** (non-Javadoc)
	 * @see java.util.ArrayList#ArrayList()
	 */
	public SelectedListView()
	{
		super();
	}

	/** (non-Javadoc)
	 * @see java.util.ArrayList#ArrayList()
	 */
	public SelectedListView(IView selectedView)
	{
		super();
		
		m_selectedView = selectedView;
	}
	
	/** (non-Javadoc)
	 * @see java.util.ArrayList#ArrayList()
	 */
	public SelectedListView(IView selectedView, Collection<IThingView> views, IThingID rootID)
	{
		super();

		m_selectedView = selectedView;
		// The same rootID is passed as both resource ID and root ID.
		setResourceID(rootID);
		setRootID(rootID);

		// A null collection leaves the list empty instead of failing in addAll.
		if(views != null)
			addAll(views);
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.ISelectedListView#setSelectedView(com.talrero.portal.service.view.IView)
	 */
	public void setSelectedView(IView selectedView)
	{
		m_selectedView = selectedView;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.ISelectedListView#getSelectedView()
	 */
	public IView getSelectedView()
	{
		return m_selectedView;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.ISelectedListView#isSelected(com.talrero.portal.service.view.IView)
	 */
	public boolean isSelected(IView view)
	{
		// False when either side is null. The selected view's equals decides a match, so the
		// result depends on that type's equality rules.
		return ((view != null) && (m_selectedView != null) && m_selectedView.equals(view));
	}
}
