package com.talrero.caf.faces.data.task;

public interface ITask {
}
