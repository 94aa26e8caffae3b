/*
 * Registers the inherited SearchTasksFieldsWS behaviour under its own command name and overrides
 * nothing else.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.task.webservice.SearchTasksFieldsWS;

public class SearchTasksFieldsDotNetWS extends SearchTasksFieldsWS
{
    private static final long serialVersionUID = -6878882317648952000L;

    public static final String COMMAND_NAME = "searchTasksFields_dotnet";

}
