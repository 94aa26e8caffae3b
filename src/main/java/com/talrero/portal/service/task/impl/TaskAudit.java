/*
 * Flattens a TaskAuditEntry into plain properties on a JAXB root element. The entry constructor
 * copies the id, task URI text, creation date, version and operation number. It also derives three
 * values: difference lines from the entry's "difference" property, a display name for the source,
 * and an operation label looked up as a task resource. The no-argument constructor leaves every
 * field at its default, as JAXB requires such a constructor.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.faces.data.task.TaskProviderUtils;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TaskAudit {

	private TaskAuditEntry entry;
	
	private int id;

	private String taskURI;
	
	private Date createdDate;
	
	private String source;
	
	private String operationType;
	
	private int taskVersionNumber;
	
	private String[] difference;
	
	private int operationCode;
	
	public TaskAudit() {
		
	}
	
	/**
	 * entry must be non-null, and so must its task URI, since initialize dereferences both at
	 * once.
	 */
	public TaskAudit(TaskAuditEntry entry) {
		this.entry = entry;
		initialize();
	}
	
	private void initialize() {
		initializeDifference();
		setId(entry.getID());
		setTaskURI(entry.getTaskURI().toString());
		setCreatedDate(entry.getCreatedDate());
		initializeSource();
		initializeOperationType();
		setTaskVersionNumber(entry.getTaskVersionNumber());
		initializeOperationCode();
	}

	public void initializeDifference() {
		String[] difference = null;
		Map<?, ?> map = entry.getProperties();
		if (map != null) {
			List<String> differences = new ArrayList<String>();
			
			// The "difference" value is cast to DifferenceMap, and each entry becomes one string
			// via toString. A null properties map leaves difference null, while a map without that
			// key gives an empty array.
			DifferenceMap diff = (DifferenceMap) map.get("difference");
			if (diff != null) {
				Iterator<?> it = diff.iterator();
				while(it.hasNext()) {
				DifferenceEntry de = (DifferenceEntry)  it.next();
				differences.add(de.toString());
				}
			}
			difference = differences.toArray(new String[0]);
		}
		this.difference = difference;
	}
	
	public void initializeSource() {
		String source = null;
		IURI sourceURI = entry.getSourceURI();
		// A ThingID source resolves to a principal name; if that throws, the stack trace is
		// printed and source stays null. Other sources use toString, so sourceURI must be
		// non-null.
		if (sourceURI instanceof ThingID) {
			try {
				source = TaskHelper.principalName((ThingID) sourceURI);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			source = sourceURI.toString();
		}
		setSource(source);
	}
	
	public void initializeOperationType() {
		// The key is the fixed prefix plus the operation number, so operation 3 looks up
		// "com.talrero.caf.task.audit.operation.3".
		String operationType = TaskProviderUtils.getTaskResource("com.talrero.caf.task.audit.operation." + entry.getOperation());
		setOperationType(operationType);
	}
	
	public void initializeOperationCode() { 
		// Keeps the raw operation number alongside its looked-up label.
		setOperationCode(entry.getOperation());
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
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public String getOperationType() {
		return operationType;
	}
	
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
	
	public int getTaskVersionNumber() {
		return taskVersionNumber;
	}
	
	public void setTaskVersionNumber(int taskVersionNumber) {
		this.taskVersionNumber = taskVersionNumber;
	}

	public String[] getDifference() {
		return difference;
	}

	public void setDifference(String[] difference) {
		this.difference = difference;
	}

	public int getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(int operationCode) {
		this.operationCode = operationCode;
	}
	
}
