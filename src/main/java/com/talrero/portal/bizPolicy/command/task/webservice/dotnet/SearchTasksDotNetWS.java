/*
 * Runs the inherited search and maps each result into the dotnet Task type. It keeps the parent's
 * bean class and declares Task[] as the return type.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.SearchTasksWS;

/**
 * Variant of {@link SearchTasksWS} that returns the found tasks with .NET compatible task data.
 */
public class SearchTasksDotNetWS extends SearchTasksWS
{
    private static final long serialVersionUID = -34390962304470417L;

    public static final String COMMAND_NAME = "searchTasks_dotnet";

    @Override
    protected String getCommandBeanClassName()
    {
        return SearchTasksCommandBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        return Task[].class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        // The result array has the same length and order as the parent's, so an empty search gives
        // an empty array. Each task's data goes through DotNetHelper.javaMapToDotNetMap, and its
        // info is wrapped in a new TaskInfo.
        com.talrero.portal.bizPolicy.command.task.webservice.Task[] tasks = (com.talrero.portal.bizPolicy.command.task.webservice.Task[]) super.handle(context, commandBean);
        Task[] result = new Task[tasks.length];
        for (int i = 0; i < result.length; i++)
        {
            Task task = new Task();
            task.setTaskData(DotNetHelper.javaMapToDotNetMap(tasks[i].getTaskData()));
            task.setTaskInfo(new TaskInfo(tasks[i].getTaskInfo()));
            result[i] = task;
        }
        return result;
    }
}
