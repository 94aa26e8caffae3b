package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * Bean of the task web service commands that act on one task for a user: the task ID and the
 * user on whose behalf the command runs (the calling user when empty).
 */
public class AbstractTaskCommandBean extends CommandBean {

    private static final long serialVersionUID = 2781716095218958214L;

    /**
     * Both fields are package-private and null until set. Same-package code may read them
     * directly, bypassing the accessors.
     */
    String user;
    /**
     * The task is identified by a string ID rather than a URI.
     */
    String taskID;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }
}
