/*
 * Invokes the completion callback in-process through the server Service API rather than through a
 * pooled IS context, converting the parameter map into an IData pipeline.
 */
package com.talrero.portal.mech.task.impl;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.util.Map;

public class TaskCompletionHandlerIS extends TaskCompletionHandler {

	public TaskCompletionHandlerIS(TaskMechanics mech) {
		super(mech);
	}

	@Override
	protected boolean invokeISCallback(String callbackService, Map<String, Object> params) {
		try {
            IData pipeline = TaskHelper.mapToIData(params);
            NSName nsname = NSName.create(callbackService);
            Service.doInvoke(nsname, pipeline);
            return true;
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
			return false;
        }

	}


}
