/*
 * Exposes the inherited command that stops vote recalculation as an ICommand service named
 * stopVoteRecalculation in category task, with axsrft set to true and immediate activation.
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
        property = {
            "name:String=stopVoteRecalculation",
            "category:String=task",
            "axsrft:Boolean=true",
            "allowedResultSerializers:String=true"
        },
        immediate = true)
public class StopVoteRecalculation extends com.talrero.portal.bizPolicy.command.task.StopVoteRecalculation {
    // Lifecycle handling is entirely inherited. Activation forwards the config map, any
    // InitializationException propagates to the component runtime, and deactivation runs the
    // superclass teardown.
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
