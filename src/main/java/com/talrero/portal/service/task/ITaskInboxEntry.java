/*
 * Ties a task and its reference URI to a source inbox, with an int type that the constants below
 * enumerate.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.system.IURI;

public interface ITaskInboxEntry {
    /**
     * These are sequential values 0 to 8, not bit flags, so unlike audit options they cannot be
     * combined.
     */
    public static final int TYPE_ANY = 0;
	public static final int TYPE_ASSIGNED_RULE = 1;
	public static final int TYPE_ASSIGNED_DIRECT = 2;
	public static final int TYPE_DELEGATED_RULE = 3;
	public static final int TYPE_DELEGATED_DIRECT = 4;
	public static final int TYPE_USER_OWNER = 5;
	public static final int TYPE_ACCEPTED = 6;
	public static final int TYPE_ASSIGNED_TASK_REFERENCE = 7;
	public static final int TYPE_INDIRECT_OWNER = 8;

	IURI getSourceInboxURI();

	IURI getTaskURI();

	IURI getReferenceURI();

	int getType();
}
