package com.talrero.portal.mech.task.impl;

public class TaskChangeHandler {
}
