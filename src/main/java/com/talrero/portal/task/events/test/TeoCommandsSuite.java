package com.talrero.portal.task.events.test;

import com.talrero.portal.task.events.test.junit.TeoRecalcAllRulesCommandTest;
import com.talrero.portal.task.events.test.junit.TeoUpdateByRuleCommandTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * 'Rule' command test are active to this suite.
**/
@RunWith(Suite.class) 
@Suite.SuiteClasses
({
     // Runs the per-rule update command tests before the command that recalculates all rules.
     TeoUpdateByRuleCommandTest.class,    // the actual XXXByRule commands
     TeoRecalcAllRulesCommandTest.class,  // the utility command to recalc all
})
public class TeoCommandsSuite
{
}
