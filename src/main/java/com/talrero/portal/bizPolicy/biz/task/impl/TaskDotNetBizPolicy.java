/*
 * Collects the task web service commands offered to .NET clients. Each command is looked up by
 * name through the inherited getCommand and added to a new list in the order shown. Any lookup
 * that throws PortalException ends the call, so the caller receives either every command or none
 * of them.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.meta.impl.ContainerPolicy;

import java.util.ArrayList;
import java.util.Collection;

public class TaskDotNetBizPolicy extends ContainerPolicy {

  /**
   * Get the web service commands
   */
  @SuppressWarnings("unchecked")
  public Collection getWebServiceCommands(IContext context) throws PortalException {
    Collection commands = new ArrayList();
    commands.add(getCommand(context, "getTask_dotnet"));
    commands.add(getCommand(context, "queueTask_dotnet"));
    commands.add(getCommand(context, "updateTask_dotnet"));
    commands.add(getCommand(context, "searchTasks_dotnet"));
    commands.add(getCommand(context, "searchTasksFields_dotnet"));
    commands.add(getCommand(context, "searchTasksPaged_dotnet"));
    commands.add(getCommand(context, "searchTasksTotalCount_dotnet"));
    // This entry keeps the "_ws" name, the same one TaskBizPolicy uses in its own list, rather
    // than a "_dotnet" name.
    commands.add(getCommand(context, "deleteTask_ws"));
    commands.add(getCommand(context, "formFlowTaskNotify_dotnet"));

    return commands;
  }
}
