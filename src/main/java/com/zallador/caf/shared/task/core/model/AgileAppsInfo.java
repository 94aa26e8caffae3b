package com.zallador.caf.shared.task.core.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * The AgileApps settings of a task definition, stored on it as "name=value" lines
 * (caseId, caseStatus).
 */
public class AgileAppsInfo {

	public static final String CASE_ID = "caseId";
	public static final String CASE_STATUS = "caseStatus";

	private final String caseId;
	private final String caseStatus;

	public AgileAppsInfo(String caseId, String caseStatus) {
		this.caseId = caseId;
		this.caseStatus = caseStatus;
	}

	/**
	 * @throws IllegalArgumentException when the text cannot be read as "name=value" lines
	 */
	public static AgileAppsInfo fromString(String info) {
		Properties props = new Properties();
		try {
			props.load(new StringReader(info));
		} catch (IOException | IllegalArgumentException e) {
			throw new IllegalArgumentException("Invalid AgileApps info: " + info, e);
		}
		// A missing, empty or blank value becomes null, so callers only need a null test; other
		// values are trimmed (" 42 " gives "42").
		return new AgileAppsInfo(emptyToNull(props.getProperty(CASE_ID)), emptyToNull(props.getProperty(CASE_STATUS)));
	}

	private static String emptyToNull(String value) {
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	/** ID of the AgileApps case the tasks of this definition belong to; null when none. */
	public String getCaseId() {
		return caseId;
	}

	/** Case status to set when a task of this definition is completed; null to leave it. */
	public String getCaseStatus() {
		return caseStatus;
	}
}
