package com.talrero.portal.mech.task.impl;

public interface CustomTaskChangeHandler {
}
