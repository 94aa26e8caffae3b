package com.talrero.portal.bizPolicy.command.task.webservice;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One requested field of a task and its value, as returned by searchTasksFields.
 */
@XmlRootElement
public class TaskField implements Serializable {

    private static final long serialVersionUID = 6125871012486950302L;

    String name;
    /**
     * Untyped, so one class serves every requested field whatever the value type.
     */
    Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
