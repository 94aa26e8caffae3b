/*
 * Deprecated PortalException for a failed task lock. The URI-and-wait-time constructor uses
 * message key POP.017.0108 and marks the exception unexpected through setExpected(false), while
 * the general constructor takes any bundle, key and arguments and marks it expected.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

import java.util.ResourceBundle;

@Deprecated
public class TaskLockFailedException extends PortalException
{
  private static final long serialVersionUID = -4538361636588053734L;

  public TaskLockFailedException(IURI taskURI, long waitTime)
  {
    super(TaskUi.class, "POP.017.0108", new Object[]
    { taskURI, waitTime });
    setExpected(false);
  }

  public TaskLockFailedException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey,
      Object[] messageArgs)
  {
    super(resourceBundleClass, messageKey, messageArgs);
    setExpected(true);
  }
}
