/*
 * Exposes the inherited total-count search unchanged under a separate command name.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.task.webservice.SearchTasksTotalCountWS;

public class SearchTasksTotalCountDotNetWS extends SearchTasksTotalCountWS
{

    public static final String COMMAND_NAME = "searchTasksTotalCount_dotnet";
}
