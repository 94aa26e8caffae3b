/*
 * Holds the display strings that TaskRuleEditingContext returns from getResourceBundleClass. These
 * are labels for a rule's condition and result, the name of a new rule, and names for the objects
 * a rule can refer to.
 */
package com.talrero.portal.portlet.wm_task_rule_editing_context.resources;

import java.util.ListResourceBundle;

/**
 * The Task_rule_editing_context bundle of localizable resources 
 *
 */
public class Task_rule_editing_contextResources extends ListResourceBundle {
    /**
     * Nine of the ten object keys mirror TaskRuleEditingContext's OBJECT_NAME_ constants with
     * underscores turned into dots; for example, "new_task_data" becomes "object.new.task.data".
     * The exception is "task_application", which maps to "object.task.app".
     */
    protected Object[][] getContents() {
        return new Object[][] {
                
//              STRING RESOURCES
                {"rule.condition.display", "Rule Condition"},
                {"rule.result.display", "Rule Result"},
                {"default.new.rule", "Default Rule"},

                
//              OBJECTS NAMES
                {"object.task", "Task Info"},
                {"object.task.data", "Custom Task Data"},
                {"object.new.task", "New Task Info"},
                {"object.new.task.data", "New Custom Task Data"},
                {"object.old.task", "Old Task Info"},
                {"object.old.task.data", "Old Custom Task Data"},
                {"object.updated.task", "Updated Task Info (valid only for Expression result)"},
                {"object.updated.task.data", "Updated Custom Task Data (valid only for Expression result)"},
                {"object.task.app", "Task Application (valid only for Expression result)"},
                {"object.principal", "User, Group or Role"}
                };
    }
}
