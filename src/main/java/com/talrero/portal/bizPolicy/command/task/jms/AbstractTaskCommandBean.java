package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

import java.util.Map;

/**
 * Bean of the JMS task commands: the input map sent by the portal client.
 */
public class AbstractTaskCommandBean extends CommandBean {

    private static final long serialVersionUID = -5863394066236436716L;

    /**
     * Null until setInput is called. The map is kept by reference, not copied.
     */
    private Map<String, Object> input;

    public Map<String, Object> getInput() {
        return input;
    }

    public void setInput(Map<String, Object> input) {
        this.input = input;
    }
}
