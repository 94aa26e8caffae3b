package com.talrero.portal.task.events.test;

import com.talrero.portal.task.events.test.junit.TaskOrchestratorManagerTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Service layer test for Task Event Orchestrator.
**/
@RunWith(Suite.class) 
@Suite.SuiteClasses
({
     // Runs the orchestrator manager tests through the service layer.
     TaskOrchestratorManagerTest.class, // service level tests
})
public class TeoServicesSuite
{
}
