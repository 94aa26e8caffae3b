/*
 * Update event for a workspace whose action code is always 1, which UpdateEvent.toString renders
 * as ACTION_CONTENT, and whose toString also adds the workspace ID.
 */
package com.talrero.portal.event.modify.impl;

import com.talrero.portal.event.modify.IWorkspaceUpdateEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Indicates that some modifications have been done on a workspace
 *
 */
public class WorkspaceUpdateEvent extends UpdateEvent implements IWorkspaceUpdateEvent {
    private static final long serialVersionUID = -4095075688970916993L;

    public WorkspaceUpdateEvent(IThingID a_thingOrID, IThingID a_byWho, int a_action) {
        super(a_thingOrID, a_byWho, a_action,null, 1);
    }

	@Override
	public String getWorkspaceId() {
			// The workspace ID is the database ID of the event's thing, as text.
			return getThingId().getDbID().toString();
	}

	@Override
	public String toString() {
		String res = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(res);
        sb.append("; workspaceId="); sb.append(getWorkspaceId());
        return sb.toString();
	}

}
