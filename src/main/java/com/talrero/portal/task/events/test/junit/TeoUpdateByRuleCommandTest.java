package com.talrero.portal.task.events.test.junit;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.task.events.ITaskOrchestratorServices;
import com.talrero.portal.task.events.orchestrator.command.UpdateByRule;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Test UpdateByRule Class(handles updateSchedule by rule command)
 */
public class TeoUpdateByRuleCommandTest extends AbstractTeoTest
{
	private static final String TASK4_TYPE_ID = "521B68A9-5A84-DA8A-48AD-6A1E5602DD1F";
	
	private static final String MSG_PATTERN = "Expect to have %s scheduled entries for "
        + "TASK: %s, but returned: %s";
	private ITaskOrchestratorServices taskOrchestratorServices;
	
    public TeoUpdateByRuleCommandTest(String name)
    {
        super(name);
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.portal.task.events.test.junit.AbstractTeoTest#setUp()
     */
    @Override
	@Before
    public void setUp() throws Exception
    {
        super.setUp();
        
        taskOrchestratorServices = getTaskOrchestratorService();

    }
    /*
     * (non-Javadoc)
     * @see com.talrero.portal.task.events.test.junit.AbstractTeoTest#tearDown()
     */
    @Override
	@After
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Method called in JUnit framework to do the actual test.  The steps taken are:
     * Delete existing tasks of the TASK4_TYPE_ID task definition.
     * Create a few tasks.
     * Get all rules assciated with TASK4_TYPE_ID task definition
     * Call tested method for each rule.
     * Verify schedule entries
     * 
     */
    
    @Test
    public void testUpdateByRuleCommand()
    {
    	int i, NumOfTask=5;
    	ITaskDefinition taskDef1 = null;
    	
        try
        {
            taskDef1 = TaskOrchestratorUtil.getTaskTypeDefinition(TASK4_TYPE_ID);
            
            int count = taskOrchestratorServices.getScheduleCount(taskDef1);
            
            if (count > 0)
            {
                // Clearing existing tasks first makes the final count reflect only the tasks this
                // test creates.
                deleteTasks(TASK4_TYPE_ID);
            }
          
            /*create NumOfTask tasks*/
            for (i=0; i < NumOfTask; i++)
            {
            	createTask(TASK4_TYPE_ID);
            }
            
            IContext context = acquireAdminContext();
            
            /*Get updateScheduleEntriesByRule command*/
            UpdateByRule updateByRule = (UpdateByRule)
            		getCommandManager().getCommand(context, "updateScheduleEntriesByRule");
            
            // The false flag is passed through unchanged; each rule returned is then applied by
            // the command.
            List<IThingID> rules = TaskOrchestratorUtil.getRules(taskDef1, false);
            
            for (IThingID rule : rules)
            {
            	updateByRule.updateByRule(context, rule);
            }
            
            // The count is read again after every rule has run, so it reflects all updates
            // together.
            count = taskOrchestratorServices.getScheduleCount(taskDef1);
            
            String msg = String.format(MSG_PATTERN,
                    NumOfTask , TASK4_TYPE_ID, count);
            
            // The assertion expects exactly one schedule entry per created task; with NumOfTask 5,
            // a count of 5 passes and any other value fails.
            assertTrue(msg, count == NumOfTask);
            
        }
        catch (PortalException e)
        {
        	// fail throws immediately, so the stack trace on the following line is never printed.
        	fail("Exception thrown " + e.getMessage());
        	e.printStackTrace();
        }
        finally
        {
        	// Cleanup runs whether the test passes or fails, so later tests start from an empty
        	// set of this task type.
        	try
			{
        		/*for cleaning all tasks in database*/
				deleteTasks(TASK4_TYPE_ID);
			}
			catch (PortalException e)
			{
				e.printStackTrace();
			}
        }
        
    }
}
