/*
 * Switches the delivery service's event batch processor into batching mode before a request is
 * dispatched. Any failure to get the processor or enable batching is caught and logged, so
 * preProcess does not throw and batching stays in whatever state it was before.
 */
package com.talrero.portal.framework.dispatch.preProcessors;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.dispatch.IDispatchPreProcessor;
import com.talrero.rtl.event.DeliveryService;
import com.talrero.rtl.event.EventBatchProcessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Pre Processor used to initialize the Event Processor with EventBatchProcessing enabled.
 *
 */
public class StartEventBatchProcessing extends Handler implements IDispatchPreProcessor {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public StartEventBatchProcessing() {
        super();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.dispatch.IDispatchPreProcessor#preProcess(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void preProcess(HttpServletRequest request, HttpServletResponse response) throws PortalException {
        try {
            EventBatchProcessor eventBatch = DeliveryService.getInstance().getEventBatchProcessor();
            // This class only turns batching on; nothing in it turns batching off again.
            eventBatch.setBatchEnabled(true);
        } 
        catch(Exception e) {
            // The exception is swallowed, so a batching failure never reaches the caller as a
            // PortalException.
            logger.warn("Unable to start Event Batching");
        }
    }

}
