/*
 * Submits the events held by the delivery service's event batch processor once a request has been
 * dispatched. Any exception from getting the processor or submitting the batch is caught and
 * logged, so postProcess never passes it on to its caller.
 */
package com.talrero.portal.framework.dispatch.postProcessors;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.dispatch.IDispatchPostProcessor;
import com.talrero.rtl.event.DeliveryService;
import com.talrero.rtl.event.EventBatchProcessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Post processor used to submit the collected event batch.
 *
 */
public class SubmitEventBatch extends Handler implements IDispatchPostProcessor {

   private Logger logger = LoggerFactory.getLogger(this.getClass());

    public SubmitEventBatch() {
        super();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.dispatch.IDispatchPostProcessor#postProcess(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void postProcess(HttpServletRequest request, HttpServletResponse response) throws PortalException {
        try {
            // The processor is looked up again on every call rather than kept in a field.
            EventBatchProcessor eventBatch = DeliveryService.getInstance().getEventBatchProcessor();
            eventBatch.submit();
        } 
        catch(Exception e) {
            // The exception is swallowed here, so a failed submit never reaches the caller as a
            // PortalException.
            logger.warn("Error while submitting Event batch");
        }
    }

}
