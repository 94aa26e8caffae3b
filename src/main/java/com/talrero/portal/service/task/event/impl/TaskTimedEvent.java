/*
 * Ties a task URI to an operation code and a task rule URI. It also carries a retry count and a
 * process date that callers may change after construction. Custom serialization writes these five
 * fields in a fixed order that readObject mirrors.
 */
package com.talrero.portal.service.task.event.impl;

import com.talrero.portal.service.task.event.ITaskTimedEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class TaskTimedEvent extends Event implements ITaskTimedEvent {
    
    private static final long serialVersionUID = -5576688376097882098L;
    protected IURI m_taskURI;
    protected int m_operation;
    protected IURI m_taskRuleURI;
    /**
     * Null until setProcessDate is called; toString labels it lastFailedProcessing.
     */
    protected Date m_processDate; 
    
    /**
     * Indicates the retry count of the event.
     */
    protected int m_retryCount = 0;
    
    public TaskTimedEvent(IURI taskURI, int operation, IURI taskRuleURI) {
        m_taskURI = taskURI;
        m_operation = operation;
        m_taskRuleURI = taskRuleURI;
    }
    
    public IURI getTaskURI() {
        return m_taskURI;
    }
    
    public int getOperation() {
        return m_operation;
    }
    
    public IURI getTaskRuleURI() {
        return m_taskRuleURI;
    }
    
    public Date getProcessDate() {
        return m_processDate;
    }
    
    public void setProcessDate(Date processDate)
    {
        m_processDate = processDate;
    }    
    
    public int getRetryCount() {
        return m_retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.m_retryCount = retryCount;
    }
    
    /**
     * The order is URI, operation, rule URI, retry count, then date; readObject reads in the same
     * order, so changing either side alone breaks existing streams.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(m_taskURI);
        out.writeInt(m_operation);
        out.writeObject(m_taskRuleURI);
        out.writeInt(m_retryCount);
        out.writeObject(m_processDate);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        m_taskURI = (IURI)in.readObject();
        m_operation = in.readInt();
        m_taskRuleURI = (IURI)in.readObject();
        m_retryCount = in.readInt();
        m_processDate =  (Date)in.readObject();
    }

    
    /**
     * Null fields print as the text null through string concatenation; for example, operation 2
     * with no date yields lastFailedProcessing=null.
     */
    public String toString() {
        return "taskURI: " + m_taskURI + ", operation=" + m_operation + ", retryCount=" + m_retryCount + ", lastFailedProcessing=" + m_processDate + ", ruleURI=" + m_taskRuleURI;
    }
    
}
