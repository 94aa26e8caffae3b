/*
 * Runs the inherited get-task command and repackages its result in the dotnet Task type.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.GetTaskWS;

public class GetTaskDotNetWS extends GetTaskWS
{
    public static final String COMMAND_NAME = "getTask_dotnet";

    @Override
    public Class<?> getReturnType()
    {
        return Task.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        // The parent's task info is wrapped in the dotnet TaskInfo. Its task data map is converted
        // to entry arrays by DotNetHelper, and null data stays null.
        com.talrero.portal.bizPolicy.command.task.webservice.Task wsTask = (com.talrero.portal.bizPolicy.command.task.webservice.Task) super.handle(context, commandBean);
        Task result = new Task();
        result.setTaskInfo(new TaskInfo(wsTask.getTaskInfo()));
        result.setTaskData(DotNetHelper.javaMapToDotNetMap(wsTask.getTaskData()));
        return result;
    }
}
