package com.talrero.portal.bizPolicy.command.task.jms.api;

public interface TaskCommandJMS {
}
