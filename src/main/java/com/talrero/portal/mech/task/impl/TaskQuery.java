/*
 * Gives the task search query a type in this package that adds nothing to TaskSearchQuery.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.portal.service.task.ITaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQuery;

public class TaskQuery extends TaskSearchQuery implements ITaskSearchQuery {

    private static final long serialVersionUID = 8045832596242573141L;

}
