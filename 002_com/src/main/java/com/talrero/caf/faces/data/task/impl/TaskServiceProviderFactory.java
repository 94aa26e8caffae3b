package com.talrero.caf.faces.data.task.impl;

public class TaskServiceProviderFactory {
}
