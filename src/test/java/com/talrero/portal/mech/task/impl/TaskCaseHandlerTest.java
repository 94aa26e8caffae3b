/*
 * Checks that a status-only task update sends the old case record ID and the case status from
 * AgileAppsInfo to updateAgileAppsCaseRecord. That method is overridden to record its arguments
 * instead of sending them. Two system properties are set to "true" only for the duration of the
 * call and restored afterwards.
 */
package com.talrero.portal.mech.task.impl;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.service.task.ITask;
import com.zallador.caf.shared.task.core.model.AgileAppsInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Case updates for AgileApps tasks. */
public class TaskCaseHandlerTest
{
    @Test
    public void statusOnlyUpdateSendsRecordIdAndNewCaseStatus() throws Exception
    {
        final Map<String, Object> sent = new HashMap<String, Object>();
        TaskCaseHandler handler = new TaskCaseHandler()
        {
            protected AgileAppsInfo getAgileAppsInfo(ITask task)
            {
                // The expected "closed" comes from here, not from the new status 3 or the old case
                // status "open".
                return new AgileAppsInfo("cases", "closed");
            }

            protected String getTaskTypeId(ITask task)
            {
                return "type1";
            }

            protected boolean updateAgileAppsCaseRecord(String caseId, String recordId, Map<String, ?> caseData)
            {
                sent.put("recordId", recordId);
                sent.put("status", caseData.get("status"));
                return true;
            }
        };
        Map<String, Object> caseData = new HashMap<String, Object>();
        caseData.put("status", "open");
        Map<String, Object> oldTaskData = new HashMap<String, Object>();
        oldTaskData.put("caseRecId", "R1");
        oldTaskData.put("caseData", caseData);
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("status", Integer.valueOf(3));

        // The previous values are saved so they can be put back in the finally block, even if the
        // handler throws. This keeps other tests in the same JVM from seeing the changed settings.
        String libraryMode = System.getProperty("com.talrero.library.mode");
        String teLibraryMode = System.getProperty("task.library.mode.enable");
        System.setProperty("com.talrero.library.mode", "true");
        System.setProperty("task.library.mode.enable", "true");
        try
        {
            // A null task is passed because the overridden getters never look at it.
            handler.handleTaskUpdated(null, oldTaskData, properties);
        }
        finally
        {
            restore("com.talrero.library.mode", libraryMode);
            restore("task.library.mode.enable", teLibraryMode);
        }

        assertEquals("R1", sent.get("recordId"));
        assertEquals("closed", sent.get("status"));
    }

    private static void restore(String name, String value)
    {
        // A null value means the property was unset before. System.setProperty throws on a null
        // value, so the property is cleared instead.
        if (value == null)
            System.clearProperty(name);
        else
            System.setProperty(name, value);
    }
}
