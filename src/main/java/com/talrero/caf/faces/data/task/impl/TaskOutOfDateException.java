package com.talrero.caf.faces.data.task.impl;

import com.talrero.portal.PortalException;

/**
 * The task was changed by someone else since its info was read; read it again and retry.
 */
public class TaskOutOfDateException extends PortalException {

	private static final long serialVersionUID = -1650419364385829611L;

	public TaskOutOfDateException(String message) {
		super(message, true);
	}
}
