/*
 * Publishes the inherited taskDotNet business policy as an eagerly activated OSGi component.
 */
package com.talrero.portal.portlet.wm_task_service.bizpolicy;

import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The component is registered only under the generic IBizPolicy interface, not a task-specific
 * one. Callers find it by filtering on its name and category properties, and its lifecycle methods
 * just delegate.
 */
@Component(
        service = IBizPolicy.class,
        property = {"name:String=taskDotNet", "category:String=task"},
        immediate = true)
public class TaskDotNetBizPolicy extends com.talrero.portal.bizPolicy.biz.task.impl.TaskDotNetBizPolicy {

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
