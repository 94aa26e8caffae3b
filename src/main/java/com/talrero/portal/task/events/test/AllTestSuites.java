package com.talrero.portal.task.events.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * All 'Active' Test Suites for Task Event Orchestrator.
**/
@RunWith(Suite.class) 
@Suite.SuiteClasses
({
     // Suites run in the listed order: commands first, then services, then storage.
     TeoCommandsSuite.class,      // Run all commands and 
     TeoServicesSuite.class,      // its services
     DbStorageSuite.class,        // its DAO
})
public class AllTestSuites extends junit.framework.TestSuite
{
}
