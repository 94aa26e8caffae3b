package com.talrero.portal.task.events.test;

import com.talrero.portal.task.events.test.junit.DbStorageTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * DAO test suite for Task Event Orchestrator.
**/
@RunWith(Suite.class) 
@Suite.SuiteClasses
({
     // Runs the database storage tests on their own.
     DbStorageTest.class, // DAO tests
})
public class DbStorageSuite extends junit.framework.TestSuite
{
}
