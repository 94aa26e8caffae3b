/*
 * Integration test for the RecalculateAllRules command, run against the orchestrator service from
 * the base class. It removes any tasks of one fixed type and creates five. It then looks up the
 * command by name through the command manager with an admin context and runs it directly. Finally
 * it asserts five schedule entries for that type and deletes the tasks in a finally block.
 */
package com.talrero.portal.task.events.test.junit;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.task.events.ITaskOrchestratorServices;
import com.talrero.portal.task.events.orchestrator.command.RecalculateAllRules;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Test class for {@link RecalculateAllRules} command
 */
public class TeoRecalcAllRulesCommandTest extends AbstractTeoTest
{
    private static final String TASK1_TYPE_ID = "80BA0FA2-2CE6-23C4-05FD-D5F17F2C0216";
    /**
     * The placeholders are filled in order with the expected count, the task type id and the
     * actual count.
     */
    private static final String MSG_PATTERN = "Expect to have %s scheduled entries for TASK: %s, but returned: %s";

    private ITaskOrchestratorServices taskOrchestratorServices;

    public TeoRecalcAllRulesCommandTest(String name)
    {
        super(name);
    }

    @Override
    @Before
    public void setUp() throws Exception
    {
        super.setUp();
        taskOrchestratorServices = getTaskOrchestratorService();
    }

    @Override
    @After
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Test {@link RecalculateAllRules} command . Creates 5 tasks of type
     * 80BA0FA2-2CE6-23C4-05FD-D5F17F2C0216. Executes the
     * {@link RecalculateAllRules} Command. Verifies if the number of scheduled entries
     * is the same as expected.
     */
    @Test
    public void testRecalculateAllRulesCommand()
    {
        int numOfTask = 5;
        try
        {
            ITaskDefinition iTaskDefinition = TaskOrchestratorUtil.getTaskTypeDefinition(TASK1_TYPE_ID);
            int entriesCount = taskOrchestratorServices.getScheduleCount(iTaskDefinition);
            // Clearing earlier tasks makes the count reflect only the five created below.
            if (entriesCount > 0)
            {
                deleteTasks(TASK1_TYPE_ID);
            }
            for (int i = 0; i < numOfTask; i++)
            {
                createTask(TASK1_TYPE_ID);
            }

            IContext context = acquireAdminContext();
            // The cast requires the manager to return a RecalculateAllRules for this name. Any
            // other type throws ClassCastException, which the PortalException catch does not
            // handle.
            RecalculateAllRules recalculateAllRules = (RecalculateAllRules) getCommandManager().getCommand(context, "UpdateScheduleEntriesForAllRules");
            recalculateAllRules.recalculateAllRules(context);

            entriesCount = taskOrchestratorServices.getScheduleCount(iTaskDefinition);
            String msg = String.format(MSG_PATTERN, numOfTask, TASK1_TYPE_ID, entriesCount);
            // One schedule entry is expected per created task, so 5 tasks must give a count of 5.
            assertTrue(msg, entriesCount == numOfTask);
        }
        catch (PortalException e)
        {
            fail("Exception thrown " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // Tasks are deleted even when the assertion fails. A cleanup error is only printed.
            try
            {
                deleteTasks(TASK1_TYPE_ID);
            }
            catch (PortalException e)
            {
                e.printStackTrace();
            }
        }
    }
}
