package com.talrero.portal.bizPolicy.biz.task;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.service.task.ITaskAuditEntry;
import com.talrero.portal.system.IURI;

import java.util.List;

/**
 * Business policy "taskAudit": reading the audit trail of a task.
 */
public interface ITaskAuditBizPolicy extends IBasicPolicy {

    /**
     * Returns every entry of the task's audit trail. The overload below returns only a 1-based
     * range of it.
     */
    public List<ITaskAuditEntry> getTaskAudit(IContext context, IURI taskURI) throws BizException;

    /**
     * The audit entries in the given 1-based, inclusive range.
     */
    public List<ITaskAuditEntry> getTaskAudit(IContext context, IURI taskURI, int fromIndex, int toIndex) throws BizException;
}
