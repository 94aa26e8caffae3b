package com.talrero.portal.bizPolicy.command.task.jms;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.service.task.TaskSearchQueryV2;

import org.junit.Test;

/** Building the paged search query from a JMS message map. */
public class SearchTasksPagedJMSTest
{
    @Test
    public void missingSearchQueryMapKeepsDefaults()
    {
        // With a null message map the query is left as built, so its max results stay at 200, the
        // value the test expects from a new query.
        TaskSearchQueryV2 query = new SearchTasksPagedJMS().prepareTaskSearchQueryV2(new TaskSearchQueryV2(), null);
        assertEquals(200, query.getMaxResults());
    }
}
