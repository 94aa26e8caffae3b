/*
 * Checks that feeding getDelegationMap back into setDelegationMap leaves the delegated-from and
 * delegated-to lists of a TaskInfo as they were. The anonymous subclass turns names into URIs and
 * back as the same strings, so the round trip depends only on how the map is built and read.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Delegation lists of a task view. */
public class TaskInfoTest
{
    @Test
    public void delegationMapRoundTripKeepsDelegatorsAndDelegatees() throws Exception
    {
        // principal names stand for themselves, so no directory is needed
        TaskInfo info = new TaskInfo()
        {
            protected List principalsURIs(String[] names)
            {
                return Arrays.asList(names);
            }

            protected String[] principalNames(List uris)
            {
                return (String[]) uris.toArray(new String[uris.size()]);
            }
        };
        info.setDelegatedFromList(new String[] { "boss" });
        info.setDelegatedToList(new String[] { "helper" });

        // The map is built from the current lists and read straight back.
        info.setDelegationMap(info.getDelegationMap());

        assertArrayEquals(new String[] { "boss" }, info.getDelegatedFromList());
        assertArrayEquals(new String[] { "helper" }, info.getDelegatedToList());
    }
}
