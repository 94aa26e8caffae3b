/*
 * Publishes the inherited task audit business policy as an OSGi Declarative Services component. It
 * is registered under both the audit-specific interface and the generic IBizPolicy interface, and
 * its lifecycle calls go unchanged to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.bizpolicy;

import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.task.ITaskAuditBizPolicy;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Because immediate is true, the component is activated as soon as it can be, not on first lookup,
 * so a search by name taskAudit finds a ready instance.
 */
@Component(
        service = {ITaskAuditBizPolicy.class, IBizPolicy.class},
        property = {"name:String=taskAudit", "category:String=task"},
        immediate = true)
public class TaskAuditBizPolicy extends com.talrero.portal.bizPolicy.biz.task.impl.TaskAuditBizPolicy {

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
