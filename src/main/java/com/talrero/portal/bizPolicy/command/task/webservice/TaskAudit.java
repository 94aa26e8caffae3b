/*
 * Flattens a TaskAuditEntry into a JAXB-serializable record of strings, ints and a date for
 * returning audit history over the web service. The no-argument constructor and the setters serve
 * the binding. The copying constructor turns both URIs into strings and turns the entry's
 * difference map into one string per difference.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.service.task.impl.TaskAuditEntry;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TaskAudit implements Serializable {

    private static final long serialVersionUID = 7793615461515827427L;
    /**
     * One string per DifferenceEntry, in iteration order; it stays null when the source entry had
     * no property map.
     */
    String[] difference;
    int id;
    String taskURI;
    Date createdDate;
    String sourceURI;
    int operation;

    int taskVersionNumber;

    public TaskAudit() {
    }

    /**
     * Both URIs are stored through toString, so getTaskURI and getSourceURI return text rather
     * than IURI objects.
     */
    public TaskAudit(TaskAuditEntry taskAuditEntry) {
        id = taskAuditEntry.getID();
        taskURI = taskAuditEntry.getTaskURI().toString();
        createdDate = taskAuditEntry.getCreatedDate();
        sourceURI = taskAuditEntry.getSourceURI().toString();
        operation = taskAuditEntry.getOperation();
        taskVersionNumber = taskAuditEntry.getTaskVersionNumber();
        Map<String, Object> map = taskAuditEntry.getProperties();
        // When a property map exists, difference is always set. A map without a difference key
        // yields a zero-length array, while a missing map leaves the field null.
        if (map != null) {
            List<String> differences = new ArrayList<String>();
            DifferenceMap diff = (DifferenceMap) map.get("difference");
            if (diff != null) {
                Iterator<?> it = diff.iterator();
                while (it.hasNext()) {
                    DifferenceEntry de = (DifferenceEntry) it.next();
                    // Each entry is rendered by its own toString, so three differences give a
                    // three-element array in the same order.
                    differences.add(de.toString());
                }
            }

            difference = differences.toArray(new String[0]);
        }
    }

    public String[] getDifference() {
        return difference;
    }

    public void setDifference(String[] difference) {
        this.difference = difference;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskURI() {
        return taskURI;
    }

    public void setTaskURI(String taskURI) {
        this.taskURI = taskURI;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getSourceURI() {
        return sourceURI;
    }

    public void setSourceURI(String sourceURI) {
        this.sourceURI = sourceURI;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getTaskVersionNumber() {
        return taskVersionNumber;
    }

    public void setTaskVersionNumber(int taskVersionNumber) {
        this.taskVersionNumber = taskVersionNumber;
    }

}
