/*
 * Read-only view of one scheduled publish: its schedule ID, the thing and user IDs, start and end
 * dates as longs, and two publish-state flags.
 */
package com.talrero.portal.service.meta2.system.schedpub;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;

public interface IScheduledPublish extends IView {

	public int getSchedID();

	public IThingID getThingID();

	public IThingID getUserID();

	public long getStartDate();

	public long getEndDate();

	public boolean getIsPublished();

	public boolean getIsUnpublished();

}
