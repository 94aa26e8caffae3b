/*
 * Integration tests for the task orchestrator service, which is fetched from the base class in
 * setUp. The two scheduling tests follow the same path. Each clears any existing tasks of one
 * fixed type and creates ten new ones. It then triggers a reschedule, either rule by rule or for
 * all rules at once, and asserts that the schedule count for that type equals ten. A finally block
 * then deletes the tasks. The storage test switches the storage type to the other value, checks
 * the reported config, and switches it again in its finally block.
 */
package com.talrero.portal.task.events.test.junit;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.task.events.ITaskOrchestratorServices;
import com.talrero.portal.task.events.StorageConfig;
import com.talrero.portal.task.events.StorageConfig.StorageType;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Test class for the public methods of {@link ITaskOrchestratorServices}
 */
public class TaskOrchestratorManagerTest extends AbstractTeoTest
{
    /**
     * Task type ids used by the tests, each resolved to a definition through
     * TaskOrchestratorUtil.getTaskTypeDefinition. Tasks of these types are created and deleted by
     * the tests, so other data of the same type is affected.
     */
    private static final String TASK4_TYPE_ID = "521B68A9-5A84-DA8A-48AD-6A1E5602DD1F";
    private static final String TASK1_TYPE_ID = "80BA0FA2-2CE6-23C4-05FD-D5F17F2C0216";

    /**
     * The placeholders are filled in order with the expected count, the task type id and the
     * actual count.
     */
    private static final String MSG_PATTERN = "Expect to have %s scheduled entries for TASK: %s, but returned: %s";

    /**
     * Assigned in setUp before every test and shared by the methods of this instance.
     */
    private ITaskOrchestratorServices taskOrchestratorServices;

    public TaskOrchestratorManagerTest(String name)
    {
        super(name);
    }

    @Override
    @Before
    public void setUp() throws Exception
    {
        super.setUp();
        // Read only after super.setUp() has finished, so the base class has done its setup before
        // the service is requested.
        taskOrchestratorServices = getTaskOrchestratorService();
    }

    @Override
    @After
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Test updateByRule() method. Creates 10 tasks of type
     * 521B68A9-5A84-DA8A-48AD-6A1E5602DD1F, then updates schedule entries by rule.
     * Verifies if the number of scheduled entries is the same as expected.
     */
    @Test
    public void testUpdateByRule()
    {
        int numOfTask = 10;
        try
        {
            ITaskDefinition iTaskDefinition = TaskOrchestratorUtil.getTaskTypeDefinition(TASK4_TYPE_ID);
            int entriesCount = taskOrchestratorServices.getScheduleCount(iTaskDefinition);
            // Existing tasks of this type are removed first so the final count covers only the ten
            // tasks created here. Leftover tasks would push the count past numOfTask and fail the
            // assertion.
            if (entriesCount > 0)
            {
                deleteTasks(TASK4_TYPE_ID);
            }
            for (int i = 0; i < numOfTask; i++)
            {
                createTask(TASK4_TYPE_ID);
            }

            // Each rule returned for the definition is passed to updateByRule in turn. If the
            // collection is empty, no update runs and the count depends only on what task creation
            // scheduled.
            Collection<IThingID> rules = TaskOrchestratorUtil.getRules(iTaskDefinition, false);
            for (IThingID ruleID : rules)
            {
                taskOrchestratorServices.updateByRule(ruleID);
            }
            entriesCount = taskOrchestratorServices.getScheduleCount(iTaskDefinition);
            String msg = String.format(MSG_PATTERN, numOfTask, TASK4_TYPE_ID, entriesCount);
            // Exactly one schedule entry is expected per created task, so 10 created tasks must
            // give a count of 10.
            assertTrue(msg, entriesCount == numOfTask);

        }
        catch (Exception e)
        {
            fail("Exception thrown " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // Cleanup runs whether the test passed or threw. A PortalException here is only
            // printed, so it does not replace the test's own outcome.
            try
            {
                deleteTasks(TASK4_TYPE_ID);
            }
            catch (PortalException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Test recalculateAllRules() method. Creates 10 tasks of type Task1 (id:
     * 80BA0FA2-2CE6-23C4-05FD-D5F17F2C0216), then recalculates all rules. Verifies if
     * the number of scheduled entries is the same as expected.
     */
    @Test
    public void testRecalculateAllRules()
    {
        int numOfTask = 10;
        try
        {
            ITaskDefinition iTaskDefinition = TaskOrchestratorUtil.getTaskTypeDefinition(TASK1_TYPE_ID);
            int entriesCount = taskOrchestratorServices.getScheduleCount(iTaskDefinition);
            if (entriesCount > 0)
            {
                deleteTasks(TASK1_TYPE_ID);
            }
            for (int i = 0; i < numOfTask; i++)
            {
                createTask(TASK1_TYPE_ID);
            }
            // One call reschedules every rule. This differs from testUpdateByRule, which loops
            // over the rules of a single definition.
            taskOrchestratorServices.recalculateAllRules();
            entriesCount = taskOrchestratorServices.getScheduleCount(iTaskDefinition);
            String msg = String.format(MSG_PATTERN, numOfTask, TASK1_TYPE_ID, entriesCount);
            assertTrue(msg, entriesCount == numOfTask);
        }
        catch (Exception e)
        {
            fail("Exception thrown " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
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

    /**
     * Switches the active storage between Terracotta and database and back again,
     * checking the result of getStorageConfig after each update.
     */
    @Test
    public void testUpdateStorageConfig()
    {
        try
        {
            // The target is the opposite type. Any type other than TERRACOTTA switches to
            // TERRACOTTA, and TERRACOTTA switches to DATABASE. The check afterwards reads
            // getStorageConfig, not the active config.
            StorageType currentType = taskOrchestratorServices.getActiveStorageConfig().getStorageType();
            StorageConfig newConfig = (currentType != StorageType.TERRACOTTA) ? new StorageConfig(StorageType.TERRACOTTA) : new StorageConfig(
                    StorageType.DATABASE);
            // Params must be set before updateStorageConfig, because the config object is passed
            // as a whole.
            setStorageParams(newConfig);
            taskOrchestratorServices.updateStorageConfig(newConfig);
            StorageConfig actualConfig = taskOrchestratorServices.getStorageConfig();
            assertNotNull(actualConfig);
            assertEquals(newConfig.getStorageType(), actualConfig.getStorageType());
        }
        catch (PortalException e)
        {
            fail("Exception thrown " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // The config is switched again from the type now reported. After a successful first
            // update, this returns storage to the type it started with.
            try
            {
                StorageConfig actualConfig = taskOrchestratorServices.getStorageConfig();
                StorageConfig newConfig = (actualConfig.getStorageType() != StorageType.TERRACOTTA) ? new StorageConfig(StorageType.TERRACOTTA)
                        : new StorageConfig(StorageType.DATABASE);
                setStorageParams(newConfig);
                taskOrchestratorServices.updateStorageConfig(newConfig);
                assertEquals(newConfig.getStorageType(), taskOrchestratorServices.getStorageConfig().getStorageType());
            }
            catch (PortalException e)
            {
                fail("Exception thrown " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Only TERRACOTTA configs receive params, here host "test" and port "9000". A DATABASE config
     * is passed on with whatever params its constructor left.
     */
    private void setStorageParams(StorageConfig newConfig)
    {
        if (newConfig.getStorageType() == StorageType.TERRACOTTA)
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("terracotta.host", "test");
            params.put("terracotta.port", "9000");
            newConfig.setStorageParams(params);
        }
    }
}
