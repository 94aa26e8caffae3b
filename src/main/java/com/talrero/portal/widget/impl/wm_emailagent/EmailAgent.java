/*
 * Prepares the portlet's component data and hands it to a new EmailDelivererInitializer. A "queue"
 * already in the data properties wins; otherwise the portlet's own "queue" property is copied in
 * when it is not null. Shutdown forwards to the initializer only once init has created it.
 */
package com.talrero.portal.widget.impl.wm_emailagent;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.framework.portlet.beans.BasicPortletBean;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The email agent portlet starts and stops the email notification
 * deliverer, passing it the configured queue.
 */

public class EmailAgent extends BasicPortletBean implements IInitializable,
		EmailAgentConstants {
	
	private static final long serialVersionUID = -4803037207891850721L;

	private Logger logger = LoggerFactory.getLogger(getClass());
	private EmailDelivererInitializer initializer = null;
	
	public EmailAgent() {
	}
	
	public void init(IComponentData data, String phase) throws InitializationException {
		logger.debug("init on phase " + phase); 
		try {
			Map<String, Object> init_properties = data.getProperties();
			// A non-String value throws ClassCastException here, which the catch below wraps.
			String queue = (String)init_properties.get("queue");
			if (queue == null) {
				queue = getPropertyAsString("queue");
				if (queue != null) {
					init_properties.put("queue", queue);
					logger.debug("added queue to property");
				}
			}
			else {
				logger.debug("init with queue " + queue);
			}
			init_properties = data.getProperties();
			logger.debug("init properties are " + StringTools.toString(init_properties));
			initializer = new EmailDelivererInitializer();
			initializer.init(data, phase);
		}
		
		catch (Exception ex) {
			// Any failure, including one from the initializer, is logged and rethrown as
			// InitializationException.
			logger.error("unexpected exception on init: " + ex.getMessage(), ex);
			throw new InitializationException(ex);
		}
	}
	
	public void shutdown() {
		// Still null when init never ran or failed before the initializer was created.
		if (initializer != null) {
			initializer.shutdown();
		}
	}
	
}
