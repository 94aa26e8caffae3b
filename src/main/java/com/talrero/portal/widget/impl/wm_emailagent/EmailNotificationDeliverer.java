package com.talrero.portal.widget.impl.wm_emailagent;

import com.talrero.portal.service.notification.delivery.IDigestDeliveryEvent;
import com.talrero.portal.service.notification.delivery.ISubscriptionDeliveryEvent;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.event.BufferingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * I listen for IDigestDeliveryEvent-s and ISubscriptionDeliveryEvent-s
 * and deliver the corresponding emails to subscribers.
 * This is the "glue" class that connects all the sub-components together 
 * prior to connecting them up to the event listener system. At system 
 * shutdown, I will shutdown the sub-services gracefully.
 */


class  EmailNotificationDeliverer 
    implements ISubscriptionDeliveryEvent.IListener , 
               IDigestDeliveryEvent.IListener
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * The event queue holds twice as many events as there are db workers, e.g. 2 workers give a
     * capacity of 4.
     */
    private final int BUFFER_FACTOR = 2;

    private String m_queueName = null;
    private boolean m_isClustered = false;

    final private int N_DBWORKER = 2;
    
    private BufferingQueue m_eventQueue = null;

    //
    //  The collection of threads that use the database.
    private DbWorker m_dbWorkers[] = null;

    private static EmailNotificationDeliverer m_singleton = null;


    /**
     * Starts workers at once; failures are only logged, leaving a deliverer that may have no queue
     * or workers.
     */
    private EmailNotificationDeliverer() {
	try {
	    int db_worker_pool_size = 
		getPortletPropertyInteger(EmailAgentConstants.PROPERTY_DB_WORKER_POOL_SIZE, 
					  N_DBWORKER);
	    m_eventQueue = 
		new BufferingQueue(BUFFER_FACTOR * db_worker_pool_size);
	    m_dbWorkers = new DbWorker[db_worker_pool_size];
	    for(int i = 0; i < db_worker_pool_size; ++i){
		m_dbWorkers[i] = 
		    new DbWorker("emailagent db worker " + i);
		m_dbWorkers[i].start();
	    }
	}
	catch(Exception e){
	    logger.error("EmailNotificationDeliverer.ctor() - failed: "
				      + e.getMessage(),
				      e);
	}
    }

    /**
     * @return The one-and-only instance of the deliverer.
     */
    synchronized static EmailNotificationDeliverer  getInstance()
    {
	// After stop clears the singleton, the next call builds a fresh instance with new threads.
	if (m_singleton == null)
	    m_singleton = 
                new EmailNotificationDeliverer();
	return m_singleton;
    }

    /**
     * Helper method to get integer property value.
     * @param  name               Name of property.
     * @param  default_value      Default value, if property isn't found.
     */
    private int getPortletPropertyInteger(String name, int default_value){
	// The value comes from the property's default value in the portlet info; a missing or
	// unparsable value keeps the default.
	int v = default_value;
	try {
	    IPortletProvider pp =
		PortalSystem.getComponentProvider(IPortletProvider.class);

	    IPortletInfo info = pp.getPortletInfo(new URI(EmailAgentConstants.PORTLET_NAME));
	    if(info != null){
		IPortletPropertyInfo p = info.getPropertyInfo(name);
		if(p != null){
		    String value = p.getDefaultValue();
		    if(value != null){
			v = Integer.parseInt(value);
		    }
		}
	    }
	} catch (Exception ex) {
            logger.warn("EmailNotificationDeliverer."
					      + "getPortletPropertyInteger(), "
					      + "exception "
					      + " getting property: "
					      + name 
					      + ": " + ex.getMessage(),
					      ex);
	}
	return v;
    }


    /**
     * Attach myself as an event listener.
     */
    synchronized void start(String queueName)
    {
	logger.info("Starting email notification deliverer");
	//
	//  Attach myself to the incoming email notification requisition
	//  events, via the named queue when clustered.
	m_queueName = queueName;
	IClusterProvider cp =
            PortalSystem.getComponentProvider(IClusterProvider.class);
        // The clustered flag is stored so stop removes the listener from the same kind of list it
        // was added to.
        m_isClustered = cp.isClustered();
        if(m_isClustered){
            ISubscriptionDeliveryEvent.QueueListeners.add(this, queueName);
            IDigestDeliveryEvent.QueueListeners.add(this, queueName);
        }
        else {
            ISubscriptionDeliveryEvent.Listeners.add(this);
            IDigestDeliveryEvent.Listeners.add(this);
        }
    }

    /**
     * Detach myself from the portal event system and shutdown
     * the internal sub-components.
     */
    synchronized void stop()
    {
	logger.info("Shutting down email notification deliverer");
	//
	//  Stop handling events.
        if(m_isClustered){
            ISubscriptionDeliveryEvent.QueueListeners.remove(this, m_queueName);
            IDigestDeliveryEvent.QueueListeners.remove(this, m_queueName);
        }
        else {
            ISubscriptionDeliveryEvent.Listeners.remove(this);
            IDigestDeliveryEvent.Listeners.remove(this);
        }

	// Locks the class like getInstance, so a later getInstance makes a new instance instead of
	// reusing this one.
	synchronized(getClass()){
	    m_singleton = null;
	}

	// 
	//  Gracefully shutdown all the sub-components.
	if(m_dbWorkers != null){
	    for(int i = 0; i < m_dbWorkers.length; ++i){
		if(m_dbWorkers[i] != null){
		    // Every worker shuts down the one shared queue; repeated calls follow the queue's own
		    // rules.
		    m_dbWorkers[i].shutdown();
		    m_dbWorkers[i] = null;
		}
	    }
	    m_dbWorkers = null;
	}
    }


    public void onEvent(IDigestDeliveryEvent ev){
	// Events only pass through the bounded queue; the db workers do the processing.
	m_eventQueue.put(ev);
    }
    public void onEvent(ISubscriptionDeliveryEvent ev){
	m_eventQueue.put(ev);
    }

    /**
     * My own special Threads that reference the core subcomponents.
     */
    class DbWorker extends Thread {	
	private boolean m_stop = false;
	

	DbWorker(String name){
	    super(name);
	}


	/**
	 * Loop looking for events and handing them to the event processor.
	 */
	public void run(){
	    EventProcessor processor = new EventProcessor();
	    
	    // The flag is not volatile, so workers mainly leave via the queue shutdown that wakes a
	    // blocked get.
	    while(!m_stop){
		try {
		    Object event;

		    event = m_eventQueue.get();
		    if( event instanceof ISubscriptionDeliveryEvent ){
			processor.processEvent((ISubscriptionDeliveryEvent)event);
		    }
		    else if( event instanceof IDigestDeliveryEvent){
			processor.processEvent((IDigestDeliveryEvent)event);
		    }
		}
		catch (BufferingQueue.ShutdownException e) {
		    // - event queue shutting down.
		}						
		catch (Throwable ex){
		    logger.error(ex.getMessage(), ex); 
		}
	    }
	}

	public void shutdown() {
	    // Set before shutting the queue so a woken worker sees the flag and exits.
	    m_stop = true;
	    m_eventQueue.shutdown();
	}
    }
}
