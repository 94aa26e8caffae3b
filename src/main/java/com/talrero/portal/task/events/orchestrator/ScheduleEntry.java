/*
 * Holds one schedule row keyed by a task ID and rule ID pair, with a due time in epoch
 * milliseconds, a status and an expression string. Instances are made through the nested Builder,
 * which fixes the key and supplies defaults for the rest. Time, status and expression can be
 * changed later through setters that return the entry for chaining. Equality and hashing use only
 * the key, so two entries for the same task and rule are equal even when their times or statuses
 * differ.
 */
package com.talrero.portal.task.events.orchestrator;

import java.io.Serializable;
import java.util.Date;

/**
 * POJO type for scheduling table (Linked to TaskRules).
 * 
 */
public class ScheduleEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * STATUS_FREE is the value startup resets every entry to, and the value the orchestrator
     * restores on entries it marked but did not fire; the marks the orchestrator draws are always
     * at least 2.
     */
    public static final int STATUS_FREE = 1;
    public static final int STATUS_LOCKED = 2;
    
    private int taskID;
    private int ruleID;
    private long scheduledTime;
    private int status;
    private String elExpression;

    private ScheduleEntry(Builder builder)
    {
        this.taskID = builder.taskID;
        this.ruleID = builder.ruleID;
        this.scheduledTime = builder.scheduledTime;
        this.status = builder.status;
        this.elExpression = builder.elExpression;
    }

    public int getTaskID()
    {
        return taskID;
    }

    public int getRuleID()
    {
        return ruleID;
    }

    public long getScheduledTime()
    {
        return scheduledTime;
    }
    
    public ScheduleEntry setScheduledTime(long value)
    {
        scheduledTime = value;
        return this;
    }

    /**
     * Builds a fresh Date on each call, so changing the returned object does not alter the stored
     * time.
     */
    public Date getScheduledTimeDate()
    {
        return new Date(scheduledTime);
    }
    
    public int getStatus()
    {
        return this.status;
    }

    public ScheduleEntry setStatus(int value) {
        this.status = value;
        return this;
    }
    
    public String getElExpression()
    {
        return this.elExpression;
    }
    public ScheduleEntry setElExpression(String elExpression) {
        this.elExpression = elExpression;
        return this;
    }

    /**
     * Uses only ruleID and taskID, matching equals; for example, ruleID 7 and taskID 3 give 31*1+7
     * = 38, then 31*38+3 = 1181.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ruleID;
        result = prime * result + taskID;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ScheduleEntry other = (ScheduleEntry) obj;
        if (ruleID != other.ruleID)
            return false;
        if (taskID != other.taskID)
            return false;
        return true;
    }
    
    /**
     * Leaves out the expression; the time is printed through Date, so it appears in the JVM's
     * default time zone.
     */
    public static String asString(final ScheduleEntry e) {
        final StringBuilder sb = new StringBuilder("[Schedule Entry]");
        sb.append(" taskID -> ").append(e.getTaskID());
        sb.append(" ruleID -> ").append(e.getRuleID());
        sb.append(" scheduledTime ->").append(new Date(e.getScheduledTime()));
        sb.append(" status -> ").append(e.getStatus());
        return sb.toString();
    }
    
    /**
     * Builder for scheduler
     */
    public static class Builder
    {
        private final int taskID;
        private final int ruleID;
        /**
         * Fields not set on the builder default to time 0, STATUS_FREE and an empty, non-null
         * expression.
         */
        private long scheduledTime = 0;
        private int status = STATUS_FREE;
        private String elExpression = "";


        public Builder(int taskID, int ruleID)
        {
            this.taskID = taskID;
            this.ruleID = ruleID;
        }

        public Builder scheduledTime(long val)
        {
            this.scheduledTime = val;
            return this;
        }
        public Builder status(int val)
        {
            this.status = val;
            return this;
        }
        public Builder elExpression(String val)
        {
            this.elExpression = val;
            return this;
        }
        public ScheduleEntry build()
        {
            return new ScheduleEntry(this);
        }
    }
}
