package com.talrero.caf.faces.data.task;

public class TaskProviderUtils {
}
