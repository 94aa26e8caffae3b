package com.talrero.portal.service.task;

/**
 * A form-flow wait: the waiter sleeps on this object until a notify for its correlation ID sets
 * the result.
 */
public class TaskFlowObject {

	private String correlationID;
	/**
	 * Starts false and is kept apart from result, so a notify that sets a null result can still be
	 * told from no notify.
	 */
	private boolean notified = false;
	private String result;

	public String getCorrelationID() {
		return correlationID;
	}

	public void setCorrelationID(String correlationID) {
		this.correlationID = correlationID;
	}

	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
