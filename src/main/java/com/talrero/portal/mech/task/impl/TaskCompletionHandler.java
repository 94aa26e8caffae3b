package com.talrero.portal.mech.task.impl;

import com.zallador.caf.shared.task.SharedTaskConstants;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.lwq.LwqException;
import com.talrero.lwq.Message;
import com.talrero.lwq.Queue;
import com.talrero.lwq.QueueStore;
import com.talrero.lwq.QueueStoreFactory;
import com.talrero.lwq.ext.FifoQueue;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.thread.ControllableThread;
import com.wm.app.b2b.client.Context;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;

/**
 * Background thread that drains a persistent FIFO queue of task completion events and invokes each
 * event's callback service, retrying failures later.
 */
public class TaskCompletionHandler extends ControllableThread {
    protected Logger logger = LoggingUtils.getLogger("task", getClass());
    /**
     * Empty by default; initQueue then derives the store directory from the container data volume.
     */
    protected String auditingDbHome = System.getProperty("wm.audit.retry.queue.home", "");
	/**
	 * Instantiates a new task completion handler.
	 *
	 * @param mech
	 *            the mech
	 */
	public TaskCompletionHandler(final TaskMechanics mech)
	{
		super(1000);
		setName("TE Task Completion Handler");
		// Queue setup and thread start wait until the portal is ready; initQueue runs under the
		// mechanics lock.
		PortalSystem.waitUntilReady( new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (mech.lock) {
					initQueue();
				}
				start();
			}
		});
	}

	public static final String TASK_COMPLETION_EVENTS_QUEUEID = "taskcompletioneventsqueue";

	/**
	 * The Class TaskCompletionEvent.
	 */
	public static final class TaskCompletionEvent implements Serializable
	{
		private static final long serialVersionUID = 1502992157932209915L;
		String m_callbackService;
		Map<String, Object> m_params;

		IURI m_taskURI;
		IURI m_principalURI;
		/**
		 * A past delivery date makes the event deliverable; a future one keeps it at the queue
		 * head.
		 */
		Date m_deliveryDate; // if this one doesn't exist or is null the message is
							 // considered as available, otherwise if the timestamp is passed it is
							 // considered as available too, otherwise it is delayed.

		int m_redeliveryCount = 0;

		/**
		 * Instantiates a new task completion event.
		 *
		 * @param callbackService
		 *            the callback service
		 * @param params
		 *            the params
		 * @param taskURI
		 *            the task uri
		 * @param principalURI
		 *            the principal uri
		 */
		public TaskCompletionEvent(final String callbackService, final Map<String, Object> params, final IURI taskURI, final IURI principalURI)
		{
			m_taskURI = taskURI;
			m_principalURI = principalURI;
			m_callbackService = callbackService;
			m_params = params;
		}

		/**
		 * Gets the redeliver count.
		 *
		 * @return the redeliver count
		 */
		public int getRedeliveryCount()
		{
			return m_redeliveryCount;
		}

		/**
		 * Sets the redeliver count.
		 *
		 * @param count
		 *            the new redeliver count
		 */
		public void setRedeliveryCount(final int count)
		{
			m_redeliveryCount = count;
		}

		/**
		 * Gets the delivery date.
		 *
		 * @return the delivery date
		 */
		public Date getDeliveryDate()
		{
			return m_deliveryDate;
		}

		/**
		 * Sets the delivery date.
		 *
		 * @param date
		 *            the new delivery date
		 */
		public void setDeliveryDate(final Date date)
		{
			m_deliveryDate = date;
		}

		/**
		 * Gets the callback service.
		 *
		 * @return the callback service
		 */
		public String getCallbackService()
		{
			return m_callbackService;
		}

		/**
		 * Gets the params.
		 *
		 * @return the params
		 */
		public Map<String, Object> getParams()
		{
			return m_params;
		}

		/**
		 * Gets the task uri.
		 *
		 * @return the task uri
		 */
		public IURI getTaskURI()
		{
			return m_taskURI;
		}

		/**
		 * Gets the principal uri.
		 *
		 * @return the principal uri
		 */
		public IURI getPrincipalURI()
		{
			return m_principalURI;
		}
	}

	/**
	 * Time interval between consecutive invoke attempts of task completion
	 * callback service.
	 */
    public static final int TASK_COMPLETION_REDELIVER_INTERVAL = Integer.parseInt(System.getProperty("task.completion.redeliver.interval", "60000"));

    /**
     * Max tries of task completion callback service invoke.
     */
    public static final int TASK_COMPLETION_REDELIVER_COUNT = Integer.parseInt(System.getProperty("task.completion.redeliver.count", "30"));

	/**
	 * Shared across all handlers: after a failed callback, no event is attempted until the
	 * redeliver interval has passed.
	 */
	private static long lastFailTimestamp = 0;

	Queue lwq;

	/**
	 * Inits the queue.
	 */
	public void initQueue()
	{
		// skip in preview server mode
		if( PortalSystem.inPreviewServerMode() )
			return;

		// remember CurrentWorkingDirectory
		String userDir = System.getProperty("user.dir");
		try
		{
		    if(StringTools.isEmpty(auditingDbHome)) {
		        // With no data volume the store sits under home:/system/lwq, so the directory
		        // becomes .../lwq/dbhome.
		        String lwqStore = Optional.ofNullable(PortalSystem.getContainerConfig().getDataVolume())
        				.map(Path::toString)
        				.orElse("home:/system")
        				+"/lwq";
			    auditingDbHome = PathUtil.appendPath(FileUtil.getRealLocation(lwqStore), "dbhome");
		    }
		    logger.info("Using "+auditingDbHome + " directory for completion queue storage");
			TaskHelper.ensureTaskLwqFileExist(auditingDbHome);
			// The queue store resolves its files against user.dir, so it is pointed at the store
			// home and restored in finally.
			System.setProperty("user.dir", auditingDbHome);

			fQueueStore = QueueStoreFactory.getInstance().getQueueStore("TaskLwqConfig", Message.StorageType.Guaranteed);
			fQueueStore.createQueue(TASK_COMPLETION_EVENTS_QUEUEID, FifoQueue.class);
			lwq = fQueueStore.openBasicQueue(TASK_COMPLETION_EVENTS_QUEUEID);
			logger.info("Initialized TaskCompletion Queue");
		}
		catch (Exception e)
		{
			// Failure leaves lwq null, so run() exits at once and publishing silently does
			// nothing.
			logger.warn("Unable to create task completion events queue. Please check if you don't have another instance of MWS server running", e);
		}
		finally
		{
			// restore earlier CWD
			System.setProperty("user.dir", userDir);
		}
	}

	@Override
	synchronized public void requestStop()
	{
		super.requestStop();

		// close queue and store before exit
		if (lwq != null && fQueueStore != null)
		{
			try
			{
				fQueueStore.closeQueue(lwq.getQueueId());
			}
			catch (LwqException e)
			{
				logger.warn("Unable to close queue: " + lwq.getQueueId(), e);
			}
		}

		if (fQueueStore != null)
		{
			try
			{
				fQueueStore.close();
			}
			catch (LwqException e)
			{
				logger.warn("Unable to close queue store.", e);
			}
		}
		lwq = null;
		fQueueStore = null;
	}

	@Override
	public void onRun()
	{
		Message message;
		TaskCompletionEvent event;
		long currentTime;
		boolean taskExists;

		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		try
		{
			// Event bodies are deserialized with this class's loader, which is set for the
			// duration of the poll.
			Thread.currentThread().setContextClassLoader(TaskCompletionHandler.class.getClassLoader());
			// Peek first so a delayed event stays queued; it is removed only once its delivery
			// date has passed.
			message = lwq.peek();
			if (message != null)
			{
				event = (TaskCompletionEvent) message.getBody();
				// only take the event when it has no delivery date or its delivery date has passed
				if (event != null && (event.getDeliveryDate() == null || event.getDeliveryDate().before(new Date())))
				{
					message = lwq.remove(10000L);
					event = (TaskCompletionEvent) message.getBody();
					currentTime = System.currentTimeMillis();
					taskExists = false;
					Exception lastException = null;
					// While inside the back-off window the callback is skipped, but the event
					// still counts a redelivery.
					if (currentTime - lastFailTimestamp >= TASK_COMPLETION_REDELIVER_INTERVAL)
					{
						try
						{
							taskExists = TaskHelper.getTaskService().getTask(event.getTaskURI()) != null;
							if (replyTaskCompletion(event.getCallbackService(), event.getParams(), event.getTaskURI()))
							{
								// Success clears the global back-off so the next event is tried
								// immediately.
								lastFailTimestamp = 0;
								return;
							}
							else
							{
								lastFailTimestamp = currentTime;
							}
						}
						catch (Exception e)
						{
							logger.warn(e.getMessage(), e);
							lastException = e;
						}
					}

					// send task to redeliver queue, when redeliver count not exceeded
					if (event.getRedeliveryCount() <= TASK_COMPLETION_REDELIVER_COUNT)
					{
						event.setRedeliveryCount(event.getRedeliveryCount() + 1);
						event.setDeliveryDate(new Date(currentTime + TASK_COMPLETION_REDELIVER_INTERVAL));
						publishTaskCompletionEvent(event);
					}
					else if (taskExists)
					{
						// set error description to the task
						try
						{
							IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
							TaskMechanics tm = (TaskMechanics) mm.getMechanics("task");
							String errorMessage = PortalSystem.localizeMessage(TaskUi.class, "POP.017.0104", null,
																			   false);
							tm.setTaskError(event.getPrincipalURI(), event.getTaskURI(), "POP.017.0104", errorMessage,
											lastException);
						}
						catch (PortalException e)
						{
							logger.warn(e.getMessage(), e);
						}
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			// do nothing we need to shutdown
		}
		catch (LwqException lwqe)
		{
			logger.warn(lwqe.getMessage(), lwqe);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}
	}

	@Override
	public void run()
	{
		// Without a queue, initialization failed or is skipped, so the thread never polls.
		if (lwq == null)
			return;
		super.run();
	}

	/**
	 * Publish task completion event.
	 *
	 * @param event
	 *            the event
	 */
	public void publishTaskCompletionEvent(final TaskCompletionEvent event)
	{
		try
		{
			if (lwq != null)
			{
				Message message = lwq.createMessage();
				message.setBody(event);

				lwq.insert(message);
			}
		}
		catch (LwqException e)
		{
			logger.warn(e.getMessage(), e);
		}
	}

	final static Object TASK_COMPLETION_TOKEN = PerfUtil.actionInit("Task", "TaskCompletionHandler.execute");
	protected QueueStore fQueueStore;

	/**
	 * Reply task completion.
	 *
	 * @param callbackService
	 *            the callback service
	 * @param params
	 *            the params
	 * @param taskURI
	 *            the task uri
	 * @return true - if successful, otherwise returns false.
	 */
	public boolean replyTaskCompletion(final String callbackService, final Map<String, Object> params, final IURI taskURI)
	{
		if (logger.isInfoEnabled())
			logger.info("Reply Task Completion: " + ((IThingID) taskURI).getDbID());
		else if (logger.isDebugEnabled())
			logger.debug("Reply Task Completion: " + StringTools.toString(params));

		PerfUtil.actionStart(TASK_COMPLETION_TOKEN);
		try
		{
			return invokeISCallback(callbackService, params);
		}
		finally
		{
			PerfUtil.actionEnd(TASK_COMPLETION_TOKEN);
			if (logger.isDebugEnabled())
				logger.debug("Reply Task Completion Finished: " + ((IThingID) taskURI).getDbID());
		}
	}

	protected boolean invokeISCallback(final String callbackService, final Map<String, Object> params)
	{
		ISContextWrapper contextWrapper = null;
		boolean destroyContext = false;
		try
		{
			contextWrapper = TaskHelper.acquireISContext(SharedTaskConstants.TaskEngineConfigIS.PE);
			if (contextWrapper == null)
			{
				logger.warn("Unable to acquire IS connection");
				return false;
			}
			Context context = contextWrapper.getContext();
			TaskHelper.invokeService(context, callbackService, params);
			return true;
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage(), e);
			// A context that threw is destroyed rather than returned to the pool for reuse.
			destroyContext = true;
			return false;
		}
		finally
		{
			// put IS context back to pool
			if (contextWrapper != null)
				TaskHelper.releaseISContext(SharedTaskConstants.TaskEngineConfigIS.PE, contextWrapper, destroyContext);
		}
	}
}
