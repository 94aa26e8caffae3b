/*
 * Supplies the English text for task-service messages as a Java resource bundle, pairing each
 * message key with a template string. ListResourceBundle calls getContents to build its key
 * lookup, and getString or getObject then resolve a key to its text; for example, the key
 * POP.017.0028 yields "User {0} not found". Most keys follow the POP.017.NNNN pattern, and a few
 * use dotted names such as task.update.nochange. Many templates carry numbered placeholders like
 * {0} and {1}, which the bundle returns unfilled for the caller to replace with its own arguments.
 */
package com.talrero.portal.service.task.resources;

import java.util.ListResourceBundle;

/**
 * The class keeps no state of its own, because the superclass holds the lookup built from
 * getContents. A key that is absent here makes getString throw MissingResourceException unless a
 * parent bundle supplies it, so code that raises one of these messages needs its key to appear
 * below.
 */
public class TaskUi extends ListResourceBundle
{
    // ------------------------- CANONICAL METHODS -------------------------
    // -- Overrides ------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    protected Object[][] getContents()
    {

        // Each inner array is one pair, with the key first and the text second. The superclass
        // copies the pairs into a map, so their order only matters when a key appears more than
        // once, and in that case the later pair is the one kept. A null key or a null text makes
        // loading fail with NullPointerException. Keys match as exact strings, so the same code
        // with a different spelling or case is a separate entry. The entries POP.017.0101 and
        // task.error.unhandled.rule.exception map to the same text under different keys, so
        // changing the wording of one does not change the other.
        return new Object[][]{
                {"POP.017.0001", "Task is locked and you may not update it at this time. Please wait till task is unlocked"},
                {"POP.017.0003", "Task auditing level is not sufficient to rollback task state"},
                {"POP.017.0004", "You don't have permissions to queue new task"},
                {"POP.017.0007", "You don't have permissions to view this task"},
                {"POP.017.0008", "You don't have permissions to view task data"},
                {"POP.017.0009", "You don't have permissions to view audit log"},
                {"POP.017.0010", "You don't have permissions to accept this task"},
                {"POP.017.0011", "You don't have permissions to accept other users on this task"},
                {"POP.017.0012", "You don't have permissions to assign this task"},
                {"POP.017.0013", "You don't have permissions to rollback this task"},
                {"POP.017.0014", "You don't have permissions to modify task data"},
                {"POP.017.0015", "You don't have permissions to modify task info"},
                {"POP.017.0016", "Task Type ID is not valid {0}"},
                {"POP.017.0017", "Task ID is not valid {0}"},
                {"POP.017.0018", "Unable to find task client bean: {0}"},
                {"POP.017.0020", "Cannot obtain FacesContext for Task application: " + " {0}"},
                {"POP.017.0022", "You don't have permissions to delegate this task"},
                {"POP.017.0024", "You don't have permissions to complete this task"},
                {"POP.017.0025", "You don't have permissions to cancel this task"},
                {"POP.017.0026", "You don't have permissions to suspend this task"},
                {"POP.017.0027", "You don't have permissions to resume this task"},
                {"POP.017.0028", "User {0} not found"},
                {"POP.017.0029", "You can not rollback non-Active task"},
                {"POP.017.0030", "You can not queue new task. Task type is not enabled"},
                {"POP.017.0032", "Connecting user does not have Impersonate Users privilege"},
                {"POP.017.0033", "You can not update non-Active task: {1}"},
                {"POP.017.0034", "You can not rollback non-Active task"},
                {"POP.017.0037", "Task is out of date, please refresh"},
                {"POP.017.0038", "Task {0} is not assigned to user {1}."},
                {"POP.017.0039", "You don't have permissions to add task comments"},
                {"POP.017.0040", "You don't have permissions to delete task comments"},
                {"POP.017.0041", "You don't have permissions to delete other user's task comments"},
                {"POP.017.0042", "You don't have permissions to create new collaboration tasks"},
                {"POP.017.0043", "You don't have permissions to start task recalculation"},
                {"POP.017.0044", "You don't have permissions to stop task recalculation"},
                {"POP.017.0045", "You can not update suspended task"},
                {"POP.017.0046", "You don't have permissions to acquire the recalculation status"},
                {"POP.017.0047", "You cannot apply the {0} operation to the non-votable task type with ID: {1}."},
                {"POP.017.0051", "You can not set the parent task ID using the self task ID"},
                {"POP.017.0052", "You can not set the parent task ID using non integer value"},
                {"POP.017.0053", "You can not set the parent task ID using invalid task ID"},
                {"POP.017.0061", "You can not set the delegated to or delegated from list if their size does not match"},
                {"POP.017.0071", "Task indexTableDis is null or emptys"},
                {"POP.017.0072", "Task indexTableDis format is invalid: {0}"},
                {"POP.017.0081", "DisplayField field name is null or empty"},
                {"POP.017.0082", "DisplayField display field name is null or empty"},
                {"POP.017.0083", "DisplayField binding expression is null or empty"},
                {"POP.017.0084", "DisplayField source type class name is null or empty"},
                {"POP.017.0090", "Failed to invoke IS service: {0}"},
                {"POP.017.0091", "You can not change status of scheduled task"},
                {"POP.017.0092", "You can not update task schedule date if task not in scheduled status"},
                {"POP.017.0093", "Task Schedule Date cannot be before current date"},
                {"POP.017.0094", "Task Schedule Date cannot be after Expire date"},
                {"POP.017.0095", "You can not change status of active/suspended task to scheduled"},
                {"POP.017.0096", "You can not accept a scheduled task"},
                {"POP.017.0097", "Child task schedule date cannot be before parent task schedule date"},
                {"POP.017.0098", "Child task schedule date cannot be after parent task expiredate"},
                {"POP.017.0100", "Task has reached maximum number of modifications"},
                {"POP.017.0101", "Unhandled Exception during rule processing. Rule [{0}]"},
                {"POP.017.0102", "Unhandled Exception during task change processing"},
                {"POP.017.0103", "Unable to deliver task completion to Process runtime (PRT)"},
                {"POP.017.0104", "Process runtime (PRT) task step failed"},
                {"POP.017.0105", "Process runtime (PRT) task step was cancelled"},
                {"POP.017.0106", "Indexed task searches are not available in Preview Server. Please use standalone MWS server instead"},
                {"POP.017.0107", "Cannot process rule [{0}] for Task [{1}] due to [{2}]"},
                {"POP.017.0109", "All Mandatory child tasks are not yet completed"},
                {"POP.017.0110", "Could not validate the Case Data"},
                {"POP.017.0111", "Timed out during rule processing. Rule [{0}], time waited {1}"},
                {"task.update.nochange", "Task {0} does not have any changes to update."},
                {"POP.017.0200", "{0} ({1})"},
                {"POP.017.0200", "{0} ({1})"},
                {"task.error.unhandled.rule.exception", "Unhandled Exception during rule processing. Rule [{0}]"},
                {"POP.017.0120", "RuleName is null or empty"},
                {"POP.017.0121", "TaskTypeID is null or empty"},
                {"POP.017.0122", "StartDate is null or empty"},
                {"POP.017.0123", "Unable to obtain a task index engine manager for type: {0}. Please check if the service is available"},
                {"POP.017.0124", "Unable to search for tasks, search query is null."},
                {"POP.017.0125", "Unable to obtain a task voting strategy manager for type: {0}. Please check if the service is available"},
                {"POP.017.0126", "No lock was found when releasing task pending lock for: {0}"},
        };
    }


}
