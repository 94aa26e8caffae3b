/*
 * Declares timed publishing of a thing. addScheduledPublish records a thing, a user and a start
 * and end time, and returns an int id. That id then keys removal, lookup, adding and removing
 * publish targets, and listing targets, so a record must exist before targets can be attached to
 * it. Records can also be listed per thing, or per thing and user.
 */
package com.talrero.portal.mech.schedpub;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.system.schedpub.IPublishTarget;
import com.talrero.portal.service.meta2.system.schedpub.IScheduledPublish;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;

public interface ISchedpubMechanics {

	public int addScheduledPublish(IThingID thing, IThingID user, long start, long end)
			throws PortalException;
	
	public void removeScheduledPublish(int schedpubId) throws PortalException;
	
	public void addPublishTarget(int schedpubId, IThingID thing, String archetype)
			throws PortalException;
	
	public void removePublishTarget(int schedpubId, IThingID thing)
			throws PortalException;
	
	public IScheduledPublish getScheduledPublishById(int id) throws PortalException;

	public IListView<IScheduledPublish> listScheduledPublishes(IThingID thing)
			throws PortalException;
	
	public IListView<IPublishTarget> listPublishTargets(int id) throws PortalException;
	
	public IListView<IScheduledPublish> listScheduledPublishesByUserForThing(IThingID thing, IThingID user)
			throws PortalException;
}
