/*
 * Registers the inherited task audit retrieval command as an ICommand service named getTaskAudit
 * in category task. It has no axsrft property, and the component is activated immediately.
 */
package com.talrero.portal.portlet.wm_task_service.command;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = ICommand.class,
        property = {"name:String=getTaskAudit", "category:String=task", "allowedResultSerializers:String=true"},
        immediate = true)
public class GetTaskAudit extends com.talrero.portal.bizPolicy.command.task.GetTaskAudit {
    // Lifecycle calls pass unchanged to the superclass. An InitializationException from inherited
    // activation propagates to the component runtime.
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
}
