/*
 * A bundle that supplies the portlet's title, category and description, plus labels, defaults and
 * property editor parameters for its preferences. Keys follow the
 * "javax.portlet.preference.<part>.<property>" pattern, and the taskDefinitionURI, ruleType and
 * rulesStorageFolder entries use the same property names as the bean's PROPERTY_ constants. Every
 * one of these three properties defaults to an empty string, which the bean's getters return as
 * null.
 */
package com.talrero.portal.portlet.wm_task_rule_editing_context.resources;

import java.util.ListResourceBundle;

/**
 * This is a localizable resource bundle for the portlet descriptor properties
 */
public class Task_rule_editing_contextDescriptorResources extends ListResourceBundle
{
	/**
	 * Each entry is a key and value pair. Most values are strings, but the titles and values
	 * entries hold String arrays that are parallel by index. For cacheAge, index 6 pairs "1 hour"
	 * with "60" and index 7 pairs "Forever" with "-1". For ruleType, "Distribution" pairs with
	 * "distribution". When editing an array, keep both lists the same length and in the same
	 * order, otherwise a title shows the wrong stored value.
	 */
	protected Object[][] getContents() 
	{
		// Of the four ruleType values offered, only "distribution" is shortened in
		// TaskRuleEditingContext's storage alias, becoming "distrib". The others are used as they
		// stand, so "trigger" on task type id X is stored under
		// "X.trigger.rule.editing.context.xml". The task definition picker is rooted at
		// "task.definition.storage". The storage folder picker is rooted at "folder.system" and
		// limited to the "folder" base type. Both pickers are single-select, with multiple set to
		// "false". The group names and the default layout entry close the list.
		return new Object[][] {

			// Key                                                                // Value
			{"javax.portlet.title",                                              "Task Rules Editing Context"},
			{"javax.portlet.short-title",                                        "Task Rules Editing Context"},
			{"javax.portlet.category",                                           "Task"},
			{"javax.portlet.description",                                        "Task Rules Editing Context: Task Rules Editing Context"},

			{"javax.portlet.preference.name.cacheAge",                           "Cache Age"},
			{"javax.portlet.preference.description.cacheAge",                    ""},
			{"javax.portlet.preference.value.cacheAge",                          "0"},
			{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", ""},
			{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", ""},
			{"javax.portlet.preference.propertyeditor.param.cacheAge.titles",    new String[] {"Do not cache data", "1 minute", "10 minutes", "15 minutes", "20 minutes", "30 minutes", "1 hour", "Forever"}},
			{"javax.portlet.preference.propertyeditor.param.cacheAge.values",    new String[] {"0", "1", "10", "15", "20", "30", "60", "-1"}},

			{"javax.portlet.preference.name.helpPage",                           "Help Page"},
			{"javax.portlet.preference.description.helpPage",                    ""},
			{"javax.portlet.preference.value.helpPage",                          ""},

			{"javax.portlet.preference.name.taskDefinitionURI",                  "Task Definition"},
			{"javax.portlet.preference.description.taskDefinitionURI",            ""},
			{"javax.portlet.preference.value.taskDefinitionURI",                  ""},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.validationRegexp",           ""},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.displayAliasButton",      "true"},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.xtypes",              ""},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.multiple",           "false"},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.availableStart",          ""},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.disabled",           "false"},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.onchange",              ""},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.selectable",             ""},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.validationRegexpMsg",        ""},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.basetypes",             ""},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.roots",                 "task.definition.storage"},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.unselectable",           ""},
			{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.style",                 "medium"},

			{"javax.portlet.preference.name.ruleType",                           "Rule Type"},
			{"javax.portlet.preference.description.ruleType",                    ""},
			{"javax.portlet.preference.value.ruleType",                          ""},
			{"javax.portlet.preference.propertyeditor.param.ruleType.validationRegexpMsg", ""},
			{"javax.portlet.preference.propertyeditor.param.ruleType.validationRegexp", ""},
			{"javax.portlet.preference.propertyeditor.param.ruleType.other",     "false"},
			{"javax.portlet.preference.propertyeditor.param.ruleType.styles",    ""},
			{"javax.portlet.preference.propertyeditor.param.ruleType.values",    new String[] {"distribution", "trigger", "escalation", "notification"}},
			{"javax.portlet.preference.propertyeditor.param.ruleType.disabled",  "false"},
			{"javax.portlet.preference.propertyeditor.param.ruleType.style",     "medium"},
			{"javax.portlet.preference.propertyeditor.param.ruleType.size",      ""},
			{"javax.portlet.preference.propertyeditor.param.ruleType.onchange",  ""},
			{"javax.portlet.preference.propertyeditor.param.ruleType.titles",    new String[] {"Distribution", "Trigger", "Escalation", "Notification"}},

			{"javax.portlet.preference.name.rulesStorageFolder",                 "Rules Storage Folder"},
			{"javax.portlet.preference.description.rulesStorageFolder",          ""},
			{"javax.portlet.preference.value.rulesStorageFolder",                ""},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.validationRegexp",           ""},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.displayAliasButton",      "true"},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.xtypes",              ""},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.multiple",           "false"},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.availableStart",          ""},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.disabled",           "false"},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.onchange",              ""},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.selectable",             ""},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.validationRegexpMsg",        ""},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.basetypes",             "folder"},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.roots",                 "folder.system"},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.unselectable",           ""},
			{"javax.portlet.preference.propertyeditor.param.rulesStorageFolder.style",                 "medium"},

			// Group names
			{"javax.portlet.group.name.properties",                              "Properties"},
			{"javax.portlet.group.name.config",                                  "Configuration"},

			// Layouts
			{"javax.portlet.layout.name.default",                                "default"},
		};
	}
}
