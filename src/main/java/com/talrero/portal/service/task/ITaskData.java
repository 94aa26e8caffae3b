package com.talrero.portal.service.task;

import java.io.Serializable;

/**
 * The data serving as the task's payload
 *
 */
public interface ITaskData  extends Serializable {

}
