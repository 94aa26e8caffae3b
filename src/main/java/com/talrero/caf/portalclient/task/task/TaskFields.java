package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;

/**
 * The requested fields of one task as returned to portal clients over JMS (searchTasksFields).
 */
public class TaskFields implements Serializable {

	/**
	 * No fields of its own; the fixed serialVersionUID keeps its serialized form stable across
	 * JMS.
	 */
	private static final long serialVersionUID = 5016631860238770551L;
}
