package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

/**
 * The task info of the .NET task web services, wrapping the portal's task info.
 */
public class TaskInfo
{
    com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo taskInfo;

    public TaskInfo()
    {
        this(new com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo());
    }

    public TaskInfo(com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo taskInfo)
    {
        this.taskInfo = taskInfo;
    }

    public com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo getTaskInfo()
    {
        return taskInfo;
    }

    public void setTaskInfo(com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo taskInfo)
    {
        this.taskInfo = taskInfo;
    }
}
