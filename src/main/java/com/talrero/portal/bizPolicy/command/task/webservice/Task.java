/*
 * JAXB root element that pairs a task's TaskInfo with its task-data map, so both travel as one
 * serializable web-service payload.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo;

import java.io.Serializable;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Task implements Serializable {

    TaskInfo m_taskInfo;
    Map<String,Object> m_taskData;

    private static final long serialVersionUID = 246807229763234559L;

    public Map<String,Object> getTaskData() {
        return m_taskData;
    }
    /**
     * The unchecked cast keeps the caller's map instance rather than a copy, so later changes to
     * that map show through getTaskData.
     */
    public void setTaskData(Map<String,?> taskData) {
        this.m_taskData = (Map<String,Object>) taskData;
    }
    public TaskInfo getTaskInfo() {
        return m_taskInfo;
    }
    public void setTaskInfo(TaskInfo taskInfo) {
        this.m_taskInfo = taskInfo;
    }

}
