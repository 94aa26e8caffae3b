package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

public class TaskInfo {
}
