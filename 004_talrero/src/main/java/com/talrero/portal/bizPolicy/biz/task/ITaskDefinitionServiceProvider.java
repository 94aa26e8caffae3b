package com.talrero.portal.bizPolicy.biz.task;

public interface ITaskDefinitionServiceProvider {
}
