package com.talrero.caf.portalclient.task.task;

public class Task {
}
