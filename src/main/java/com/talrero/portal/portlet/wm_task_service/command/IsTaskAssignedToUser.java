/*
 * Registers the inherited isTaskAssignedToUser command as an ICommand service in category task. It
 * declares no axsrft property, and the component is activated immediately.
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
        property = {"name:String=isTaskAssignedToUser", "category:String=task", "allowedResultSerializers:String=true"},
        immediate = true)
public class IsTaskAssignedToUser extends com.talrero.portal.bizPolicy.command.task.IsTaskAssignedToUser {
    // Activation hands the runtime's config map to the superclass. Any InitializationException
    // escapes to the component runtime, and deactivation just delegates.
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
