/*
 * Applies the same per-task conversion as the unpaged dotnet search to the results of the
 * inherited paged search. It reuses the parent's paged bean class.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.SearchTasksPagedWS;

/**
 * Variant of {@link SearchTasksPagedWS} that returns the found tasks with .NET compatible task data.
 */
public class SearchTasksPagedDotNetWS extends SearchTasksPagedWS
{

    public static final String COMMAND_NAME = "searchTasksPaged_dotnet";

    @Override
    protected String getCommandBeanClassName()
    {
        return SearchTasksPagedCommandBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        return Task[].class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        // Paging is handled entirely by the parent. This step converts whatever page the parent
        // returns, element by element in the same order, so an empty page gives an empty array.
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
