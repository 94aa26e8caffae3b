/*
 * Supplies English message templates, found by key through the standard ResourceBundle lookup, for
 * host and port validation errors and for a notice after a data source update.
 */
package com.talrero.portal.task.events.resources;

import java.util.ListResourceBundle;

public class TaskOrchestratorResources  extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        // Each row pairs a key with its template. {0} and {1} are positional arguments that the
        // caller fills in, for example the lower and upper bounds of the port range.
        return new Object[][] {                      
            // Port validation message
            {"POP.012.0001.wm_task_orchestrator", "Port is required and must be an integer between {0} and {1}" },
            // Host validation messages
            {"POP.012.0002.wm_task_orchestrator", "Hostname is required" },
            {"POP.012.0003.wm_task_orchestrator", "Host address {0} is not a valid IP address" },
            {"POP.012.0004.wm_task_orchestrator", "The hostname can contain maximum 255 characters" },
            {"POP.012.0005.wm_task_orchestrator", "The first character of the host name must be an alphanumeric" },
            {"POP.012.0006.wm_task_orchestrator", "The last character of the host name cannot be a dot or dash" },
            {"POP.012.0007.wm_task_orchestrator", "The hostname segment must be 1 to 63 characters long" },
            {"POP.012.0008.wm_task_orchestrator", "The hostname can contain only alphanumeric characters, dots and dashes" },
            {"POP.012.0009.wm_task_orchestrator", "Data source updated successfully. Restart required for data source activation."}
        };
    }
}
