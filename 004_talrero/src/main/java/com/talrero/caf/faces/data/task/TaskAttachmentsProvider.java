package com.talrero.caf.faces.data.task;

public class TaskAttachmentsProvider {
}
