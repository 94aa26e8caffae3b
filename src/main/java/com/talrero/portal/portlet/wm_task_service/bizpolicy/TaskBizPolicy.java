/*
 * Publishes the inherited task business policy as an OSGi component registered under
 * ITaskBizPolicy and IBizPolicy. Its properties are name task and category task.
 */
package com.talrero.portal.portlet.wm_task_service.bizpolicy;

import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Immediate activation makes the policy ready before its first lookup. Activation and deactivation
 * only forward to the superclass, which holds all behaviour.
 */
@Component(
        service = {ITaskBizPolicy.class, IBizPolicy.class},
        property = {"name:String=task", "category:String=task"},
        immediate = true)
public class TaskBizPolicy extends com.talrero.portal.bizPolicy.biz.task.impl.TaskBizPolicy {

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
