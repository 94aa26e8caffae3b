package com.talrero.portal.bizPolicy.command.task.jms;

public class AbstractTaskCommandBean {
}
