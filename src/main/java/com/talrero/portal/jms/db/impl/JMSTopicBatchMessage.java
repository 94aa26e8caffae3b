/*
 * Serializable wrapper holding a list of JMSMessage objects; the list reference is stored as
 * given, without copying.
 */
package com.talrero.portal.jms.db.impl;

import java.io.Serializable;
import java.util.List;

public class JMSTopicBatchMessage implements Serializable {

	private static final long serialVersionUID = 1001269351490976013L;

	List<JMSMessage> messages;

	public JMSTopicBatchMessage(List<JMSMessage> messages) {
		this.messages = messages;
	}
}
