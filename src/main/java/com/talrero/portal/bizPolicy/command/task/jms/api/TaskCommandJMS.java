package com.talrero.portal.bizPolicy.command.task.jms.api;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;

import java.util.Map;

/**
 * A task command reachable over JMS. Its bean carries the caller's input map under "input"; the
 * command turns that map into the bean of the task web service command it runs, and converts the
 * web service result into what the JMS caller receives.
 */
public interface TaskCommandJMS {

    /**
     * Name of the task web service command that does the work.
     */
    public String getCommandName() throws BizException;

    /**
     * Builds the web service command's bean from the caller's input map. Unusable input is
     * reported as BizException.
     */
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException;

    /**
     * Converts the web service command's result into what the JMS caller receives.
     */
    public Object processResult(Object obj) throws BizException;
}
