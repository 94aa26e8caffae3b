/*
 * Records one change to a task: task and source URIs, an operation code, the old and new task
 * objects, their old and new task data and optional attributes. Custom serialization writes task
 * data and attributes as byte arrays produced by ObjectUtil.save. On reading, it reloads them
 * through the class loader TaskHelper returns for the task, and only when the task service still
 * finds that task. toString reports the difference between old and new state through
 * TaskDataHelper and falls back to a plain field listing when that throws a PortalException.
 */
package com.talrero.portal.service.task.event.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskDataHelper;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;
import com.talrero.rtl.util.ObjectUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * Note: TaskChangedEvent objects that may be dispatched across a cluster, directly or indirectly, must
 * implement custom serialization and deserialization methods since the Task and task data contained by
 * this event may be stored in a different classloader from portal.jar
 * 
 */

public class TaskChangedEvent extends Event implements ITaskChangedEvent {
    private static final long serialVersionUID = -7649161731204732002L;
    protected IURI m_taskURI;
    protected IURI m_sourceURI;
    protected int m_operation;
    protected ITask m_oldTask;
    protected ITask m_newTask;
    protected Object m_oldTaskData;
    protected Object m_newTaskData; 
    
    
	/**
	 * Starts as true unless setHiddenUpdate changes it, and is written and read with the other
	 * fields during serialization.
	 */
	protected boolean hiddenUpdate = true;
	
	/**
	 * Stays null unless the second constructor or setAttributes supplies it; it is serialized as
	 * bytes and reloaded with the task's class loader.
	 */
	protected Map<String, Object> m_attributes;
    
	/**
	 * Stores each reference as given, and leaves the attributes null.
	 */
	public TaskChangedEvent(IURI taskURI, IURI sourceURI, int operation, ITask oldTask, ITask newTask, Object oldTaskData, Object newTaskData) {
        m_taskURI = taskURI;
        m_sourceURI = sourceURI;
        m_operation = operation;
        m_oldTask = oldTask;
        m_newTask = newTask;
        m_oldTaskData = oldTaskData;
        m_newTaskData = newTaskData;
    }
    
    public TaskChangedEvent(IURI taskURI, IURI sourceURI, int operation, ITask oldTask, ITask newTask, Object oldTaskData, Object newTaskData, Map<String,Object> attributes ) {
        
        // Delegating keeps the seven field assignments in one place, so only the attributes need
        // setting here.
        this(taskURI,sourceURI,operation,oldTask,newTask,oldTaskData,newTaskData);
		m_attributes = attributes;
    }
    
    public void setHiddenUpdate(boolean hiddenUpdate) {
		this.hiddenUpdate = hiddenUpdate;
	}
    
    public boolean isHiddenUpdate() {
		return hiddenUpdate;
	}
    
    public IURI getTaskURI() {
        return m_taskURI;
    }
    
    public IURI getSourceURI() {
        return m_sourceURI;
    }
    
    public int getOperation() {
        return m_operation;
    }
    
    public ITask getOldTask() {
        return m_oldTask;
    }
    
    public ITask getNewTask() {
        return m_newTask;
    }
    
    public Object getOldTaskData() {
        return m_oldTaskData;
    }
    
    public Object getNewTaskData() {
        return m_newTaskData;
    }
    
    public Map<String,Object> getAttributes() {
		return m_attributes;
	}
    
    public void setAttributes(Map<String,Object> attributes) {
		this.m_attributes = attributes;
	}
    
    /**
     * The write order is the stream format, and readObject must consume it identically: URIs,
     * operation, tasks, hidden flag, then new data, old data and attributes as byte arrays.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(m_taskURI);
        out.writeObject(m_sourceURI);
        out.writeInt(m_operation);
        out.writeObject(m_oldTask);
        out.writeObject(m_newTask);
        // The flag is written before the byte arrays, so it is restored even when readObject
        // returns early for a missing task.
        out.writeBoolean(hiddenUpdate);
        // Task data goes out as bytes so that the reader can defer class resolution until it has
        // the task's own class loader.
        out.writeObject(ObjectUtil.save(m_newTaskData));
        out.writeObject(ObjectUtil.save(m_oldTaskData));
        out.writeObject(ObjectUtil.save(m_attributes));
    }
    
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        m_taskURI = (IURI)in.readObject();
        m_sourceURI = (IURI)in.readObject();
        m_operation = in.readInt();
        m_oldTask  = (ITask)in.readObject();
        m_newTask = (ITask)in.readObject();
        hiddenUpdate = in.readBoolean();
        
        // When the task is gone or its lookup fails, the method returns before reading the three
        // byte arrays, leaving task data and attributes null.
        if(!taskExists(m_taskURI))
            return;
        
        /*
         * Need to lookup the class loader for this task to unmarshal the task data.
         * If the lookup fails, the PortalException is rethrown as an IOException.
         */
        ClassLoader cl;
        try {
            cl = TaskHelper.getClassLoader(m_taskURI);
        }
        catch (PortalException pe) {
            throw new IOException(pe.getMessage());
        }
        
        // New data is read before old data, then the attributes bytes written last, matching the
        // write order.
        byte[] b = (byte[])in.readObject();
        // A null array leaves the matching field null.
        if (b != null) {
            m_newTaskData = ObjectUtil.load(new ByteArrayInputStream(b), cl);
        }
        b = (byte[])in.readObject();
        if (b != null) {
            m_oldTaskData = ObjectUtil.load(new ByteArrayInputStream(b), cl);
        }
        b = (byte[])in.readObject();
        if (b != null) {
            // The same class loader resolves attribute values whose classes live with the task;
            // the cast to Map is unchecked.
            m_attributes = (Map<String, Object>)ObjectUtil.load(new ByteArrayInputStream(b), cl);
        }
    }
    
    
    // task data is only loaded if the task still exists
    private boolean taskExists(IURI m_taskURI) {
    
        try {
            // A null task and a PortalException are both treated as a missing task.
            return TaskHelper.getTaskService().getTask(m_taskURI) != null;
        }
        catch (PortalException e) {
            return false;
        }
    }

    
    public String toString() {
        try{
            // A missing new task is replaced by the old one, and missing data by the other side's
            // data, so getDifference compares a value with itself rather than with null; for
            // example, old data D with null new data passes D and D.
            ITask newTask = m_newTask;
            ITask oldTask = m_oldTask;
            if (newTask == null)
                newTask = oldTask;
            
            Object oldTaskData = m_oldTaskData;
            Object newTaskData = m_newTaskData;
            if (newTaskData == null && oldTaskData != null) {
                newTaskData = oldTaskData;
            }
            else if (oldTaskData == null && newTaskData != null) {
                oldTaskData = newTaskData;
            }
            // Only a PortalException reaches the fallback below; other exceptions propagate to the
            // caller.
            return TaskDataHelper.getDifference(oldTask, newTask, oldTaskData, newTaskData).toString();
        } catch (PortalException e) {
        }
        
        /*
         * Might get an exception if the task cannot be retrieved.
         * Try a lower fidelity return value
         */
        StringBuffer b = new StringBuffer();
        // The fallback lists only non-null fields, each followed by a comma and a space, and omits
        // the task URI and operation; a lone source URI s gives "{sourceURI=s, }".
        b.append("{");
        if (m_sourceURI != null) {
            b.append("sourceURI=").append(m_sourceURI).append(", ");
        }
        if (m_oldTask != null) {
            b.append("oldTask=").append(m_oldTask).append(", ");
        }
        if (m_newTask != null) {
            b.append("newTask=").append(m_newTask).append(", ");
        }
        if (m_oldTaskData != null) {
            b.append("oldTaskData=").append(m_oldTaskData).append(", ");
        }
        if (m_newTaskData != null) {
            b.append("newTaskData=").append(m_newTaskData).append(", ");
        }
        b.append("}");
        return b.toString();
    }

}
