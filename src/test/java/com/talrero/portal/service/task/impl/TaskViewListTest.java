package com.talrero.portal.service.task.impl;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.service.task.ITask;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Order and contents of a task view list after insertion at a position and retention. */
public class TaskViewListTest
{
    /** A view that only carries a version number; no task is loaded. */
    private static class VersionView extends TaskView
    {
        /**
         * The blank TaskThing supplies no data, so only the version number set below tells views
         * apart.
         */
        VersionView(int version) throws Exception
        {
            super(new TaskThing());
            m_versionNumber = version;
        }

        /**
         * Left empty so that nothing is read from the blank TaskThing.
         */
        @Override
        protected void copyFromThing(TaskThing taskThing)
        {
        }
    }

    @Test
    public void addAtIndexInsertsThereAndRetainAllKeepsCommonEntries() throws Exception
    {
        TaskView first = new VersionView(1), second = new VersionView(2), third = new VersionView(3);
        TaskViewList list = new TaskViewList();
        list.add(first);
        list.add(second);
        // Inserting at index 0 puts the view in front and shifts the others back by one.
        list.add(0, third);
        assertEquals(Arrays.<ITask>asList(third, first, second), new ArrayList<ITask>(list));

        // Only entries also found in the argument are kept. The version 4 view is not in the list
        // and adds nothing.
        list.retainAll(Arrays.asList(first, new VersionView(4)));
        assertEquals(Arrays.<ITask>asList(first), new ArrayList<ITask>(list));
    }
}
