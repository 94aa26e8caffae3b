package com.talrero.portal.bizPolicy.command.task.webservice;

public class AbstractTaskCommandBean {
}
