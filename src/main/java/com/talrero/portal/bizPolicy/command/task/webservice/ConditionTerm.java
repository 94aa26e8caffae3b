package com.talrero.portal.bizPolicy.command.task.webservice;

import java.io.Serializable;

/**
 * One condition of a schedule rule's event type conditions: field, comparison and value, e.g.
 * status == "active".
 */
public class ConditionTerm implements Serializable {

    private static final long serialVersionUID = -4465030373525118860L;

    /**
     * All three parts are free strings, null until set, and none is validated here.
     */
    String fieldName;
    String condition;
    String value;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
