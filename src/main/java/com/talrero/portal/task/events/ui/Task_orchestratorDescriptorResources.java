/*
 * Supplies the portlet's display strings as a fixed key-to-value list: its title, category and
 * description, the cacheAge and helpPage preferences, and three error messages whose "{0}"
 * placeholder takes an argument when the message is formatted.
 */
package com.talrero.portal.task.events.ui;

import java.util.ListResourceBundle;

public class Task_orchestratorDescriptorResources extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] {
		{"javax.portlet.title", "Task Event Orchestrator"},
		{"javax.portlet.short-title", "Task Event Orchestrator"},
		{"javax.portlet.category", "Task"},
		{"javax.portlet.description", "Task Event Orchestrator"},
		{"javax.portlet.preference.name.cacheAge", "Cache Age"},
		{"javax.portlet.preference.description.cacheAge", ""},
		{"javax.portlet.preference.value.cacheAge", "0"},
		{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", ""},
		{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", ""},
		{"javax.portlet.preference.propertyeditor.param.cacheAge.titles", new String[]{"Do not cache data","1 minute","10 minutes","15 minutes","20 minutes","30 minutes","1 hour","Forever"}},
		{"javax.portlet.preference.propertyeditor.param.cacheAge.values", new String[]{"0","1","10","15","20","30","60","-1"}},
		{"javax.portlet.preference.name.helpPage", "Help Page"},
		{"javax.portlet.preference.description.helpPage", ""},
		{"javax.portlet.preference.value.helpPage", ""},
		{"javax.portlet.group.name.properties", "Properties"},
		{"javax.portlet.layout.name.default", "default"},
		{"POP.012.0001.wm_task_orchestrator", "Could not update scheduled entries by rule \"{0}\"."},
		{"POP.012.0002.wm_task_orchestrator", "Failed to update scheduled entries for rules with error: \"{0}\"."},
		{"POP.012.0003.wm_task_orchestrator", "Task Event Orchestrator is disabled by configuration."}
		};
	}

}
