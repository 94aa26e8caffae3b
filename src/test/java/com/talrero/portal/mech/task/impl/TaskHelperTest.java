/*
 * Checks that paging an empty task list yields an empty page and leaves a total of zero in the
 * cookie list.
 */
package com.talrero.portal.mech.task.impl;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.impl.TaskList;

import java.util.ArrayList;

import org.junit.Test;

/** Paging of a task list. */
public class TaskHelperTest
{
    @Test
    public void pageListGivesEmptyPageWhenStartIsBeyondTheList()
    {
        TaskList cookie = new TaskList();
        // The cookie is passed in separately from the returned page, so the test checks both of
        // them.
        ITaskList page = TaskHelper.pageList(new ArrayList<ITask>(), cookie, 10, 5);
        assertEquals(0, page.size());
        assertEquals(0, cookie.getTotal());
    }
}
