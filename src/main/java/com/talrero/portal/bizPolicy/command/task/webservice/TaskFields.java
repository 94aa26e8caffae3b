/*
 * JAXB root element wrapping an array of TaskField objects, so the array is sent as one
 * web-service document.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TaskFields {

    TaskField[] fields;

    public TaskField[] getFields() {
        return fields;
    }

    public void setFields(TaskField[] fields) {
        this.fields = fields;
    }
}
