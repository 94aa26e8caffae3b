/*
 * Serves task audit lookups as a business policy. Each lookup fetches a named command through
 * getCommand and hands the call to it, either for a task's whole audit list or for an index range.
 * getWebServiceCommands returns those same two commands, getTaskAudit and getTaskAuditPaginated,
 * in that order.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.meta.impl.BasicPolicy;
import com.talrero.portal.bizPolicy.biz.task.ITaskAuditBizPolicy;
import com.talrero.portal.bizPolicy.command.task.GetTaskAudit;
import com.talrero.portal.bizPolicy.command.task.GetTaskAuditPaginated;
import com.talrero.portal.service.task.ITaskAuditEntry;
import com.talrero.portal.system.IURI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskAuditBizPolicy extends BasicPolicy implements ITaskAuditBizPolicy {
	@Override
    public List<ITaskAuditEntry> getTaskAudit (
        IContext context,
        IURI taskURI)
        throws BizException {

        // The command registered as "getTaskAudit" must be a GetTaskAudit, or this cast throws
        // ClassCastException.
        GetTaskAudit cmd = (GetTaskAudit)getCommand (context,
                                                "getTaskAudit");
        return cmd.getTaskAudit(context, taskURI);
	}

	@Override
	public List<ITaskAuditEntry> getTaskAudit(IContext context, IURI taskURI, int fromIndex, int toIndex)
			throws BizException {
        // fromIndex and toIndex are passed to the paginated command unchanged.
        GetTaskAuditPaginated cmd = (GetTaskAuditPaginated)getCommand (context,
                "getTaskAuditPaginated");
    return cmd.getTaskAudit(context, taskURI, fromIndex, toIndex);
	}

	@Override
	public Collection getWebServiceCommands(IContext context)
			throws PortalException {
        // Holds the same two commands the audit methods use, fetched again from getCommand for
        // this context.
        Collection commands = new ArrayList();

        commands.add(getCommand (context,
                "getTaskAudit"));

        commands.add(getCommand (context,
        "getTaskAuditPaginated"));

        return commands;
	}

}
