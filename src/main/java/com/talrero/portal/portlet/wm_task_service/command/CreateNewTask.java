/*
 * Exposes the inherited create-new-task command as an OSGi component registered under ICommand. It
 * is tagged with name createNewTask and category task, and sets axsrft to true along with
 * allowedResultSerializers. All behaviour lives in the superclass.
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
            "name:String=createNewTask",
            "category:String=task",
            "axsrft:Boolean=true",
            "allowedResultSerializers:String=true"
        },
        immediate = true)
public class CreateNewTask extends com.talrero.portal.bizPolicy.command.task.CreateNewTask {
    // Hands the runtime's configuration map straight to the superclass. An InitializationException
    // thrown there is not caught here, so the component runtime sees it.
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
