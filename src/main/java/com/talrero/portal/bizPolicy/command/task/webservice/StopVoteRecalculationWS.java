/*
 * Exposes the stop of vote recalculation as the web-service command stopVoteRecalculation. It
 * takes a user and a task type ID from its bean and resolves the user to a principal. Once both
 * inputs are checked, it calls the inherited stopVoteRecalculation in a context acquired for that
 * user. It returns null to match the Void return type.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.StopVoteRecalculation;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

import java.io.Serializable;

public class StopVoteRecalculationWS extends StopVoteRecalculation implements Serializable {

    private static final long serialVersionUID = 1L;
    public final static String COMMAND_NAME = "stopVoteRecalculation_ws";


    public static class StopVoteRecalculationCommandBean extends CommandBean {

        private static final long serialVersionUID = 1L;
        private String taskTypeID;
        private String user;

        public String getTaskTypeID() {
            return taskTypeID;
        }
        public void setTaskTypeID(String taskTypeID){
            this.taskTypeID = taskTypeID;
        }
        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }
    }


    @Override
    protected String getCommandBeanClassName() {
        return StopVoteRecalculationWS.StopVoteRecalculationCommandBean.class.getName();
    }

    public String getWebServiceName() throws PortalException {
        return "stopVoteRecalculation";
    }

    @Override
    public Class<?> getReturnType() {
        return Void.class;
    }


    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {

        try {
            // A bean of any other class fails this cast, and the ClassCastException is wrapped by
            // the catch below.
            StopVoteRecalculationWS.StopVoteRecalculationCommandBean localCommandBean = (StopVoteRecalculationWS.StopVoteRecalculationCommandBean) commandBean;
            IURI principalURI = getPrincipal(context, localCommandBean.getUser());
            // The stop request runs under the named user's context, not the caller's; the caller's
            // context serves only to resolve the principal.
            IContext contextForUser = ContextFactory.acquireContext(localCommandBean.getUser());
            // An unresolved user is reported as POP.017.0018, carrying the user string.
            if (principalURI == null) {
                throw new BizException(TaskUi.class, "POP.017.0018", new Object[] { localCommandBean.getUser() });
            }
            String taskTypeID = localCommandBean.getTaskTypeID();
            // A missing task type ID raises POP.017.0016 before any stop request is made.
            if (taskTypeID == null) {
                throw new BizException(TaskUi.class, "POP.017.0016", new Object[] { taskTypeID });
            }
            stopVoteRecalculation(contextForUser, taskTypeID);
        }
        catch (Exception ex) {
            // This catch also rewraps the BizExceptions thrown inside the try, so every failure
            // leaves tagged with COMMAND_NAME.
            throw new BizException(ex, false, COMMAND_NAME);
        }

        return null;
    }

}
