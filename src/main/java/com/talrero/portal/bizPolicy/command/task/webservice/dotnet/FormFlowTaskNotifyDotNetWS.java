/*
 * Reuses the inherited form-flow notification command under a separate command name. It also nests
 * a total-count search variant that likewise only adds its own command name.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.task.webservice.FormFlowTaskNotifyWS;
import com.talrero.portal.bizPolicy.command.task.webservice.SearchTasksTotalCountWS;

public class FormFlowTaskNotifyDotNetWS extends FormFlowTaskNotifyWS
{
    public static final String COMMAND_NAME = "formFlowTaskNotify_dotnet";
    
    public class SearchTasksTotalCountDotNetWS extends SearchTasksTotalCountWS
    {
        public static final String COMMAND_NAME = "searchTasksTotalCount_dotnet";
    }
}
