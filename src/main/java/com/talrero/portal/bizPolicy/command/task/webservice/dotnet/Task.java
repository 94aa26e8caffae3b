package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

/**
 * A task as returned by the .NET task web services: its info and its data as an entry array.
 */
public class Task
{
    /**
     * TaskInfo and Map here are this package's own types, not java.util.Map, as nothing is
     * imported.
     */
    private TaskInfo taskInfo;
    private Map taskData;

    public TaskInfo getTaskInfo()
    {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo)
    {
        this.taskInfo = taskInfo;
    }

    public Map getTaskData()
    {
        return taskData;
    }

    public void setTaskData(Map taskData)
    {
        this.taskData = taskData;
    }
}
