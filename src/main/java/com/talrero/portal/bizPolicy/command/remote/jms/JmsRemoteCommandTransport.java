/*
 * Sends command invocations to another cluster node over a JMS request queue and carries results
 * back on a shared reply queue, matching each reply to its caller by correlation ID. The
 * library-mode system property picks the side a node plays. A calling node listens on the reply
 * queue for replies tagged with its own client ID. A serving node listens on the request queue,
 * runs the named command for the requesting user and sends the outcome back. Pending calls live as
 * JmsRemoteTransaction objects in a timed cache that both invokeRemoteCommand and the reply
 * workers use. Consumers are started at init and restarted or stopped on JMS connection events.
 */
package com.talrero.portal.bizPolicy.command.remote.jms;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.IJSONAdapterFactory;
import com.talrero.portal.bizPolicy.command.IRemoteCommandTransport;
import com.talrero.portal.bizPolicy.command.remote.RemoteCommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.api.TaskCommandJMS;
import com.talrero.portal.jms.db.DbJMSConnProvider;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.msg.jms.IJMSConnectionEvent;
import com.talrero.rtl.msg.jms.IJMSProvider;
import com.talrero.rtl.msg.jms.JMSConnectionListener;
import com.talrero.rtl.msg.jms.JMSProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.NamingException;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote Command Transport using JMS to request the command execution, and wait
 * for a response.
 */
@Component(service = { IRemoteCommandTransport.class }, property = {
        "name:String=jmsTransport", "category:String=remoteTransports",
        "default:Boolean=false", "axsrft:Boolean=true",
        "jmsQueue:String=com.talrero.caf.command.request.queue",
        "replyTimeout:Integer=300000" }, immediate = true)
public class JmsRemoteCommandTransport extends BaseComponent implements
IRemoteCommandTransport, IJMSConnectionEvent {

    // Read once at class load. When true, startQueueListener sets up only the reply consumer
    // (calling side); when false, it sets up the request consumer and reply producer (serving
    // side). It also sends invocation timings to standard output instead of the logger.
    protected static boolean libraryMode = Boolean.parseBoolean(System.getProperty("com.talrero.library.mode", "false"));

    private Logger logger = LoggerFactory.getLogger(getClass());

    // Defaults to 30 when the property is absent; a non-numeric value makes parseInt throw during
    // class initialization. Used as each transaction's timeout and as the base of its cache
    // lifetime.
    public static final int REMOTE_COMMAND_TIMEOUT = Integer.parseInt(System.getProperty("jms.remote.command.timeout", "30"));

    // Size of each worker pool; every listener instance builds its own fixed pool of this many
    // threads.
    public static final int REMOTE_COMMAND_THREAD_POOL_SIZE = Integer.parseInt(System.getProperty("jms.remote.thread.pool.size", "100"));

    // Stays null until startQueueListener reads the "jmsQueue" component property; getRequestQueue
    // resolves whatever value is here on its first call and keeps that destination.
    private String requestQueueName = null;
    // Both sides resolve this same name, so replies sent by serving nodes land on the queue that
    // calling nodes consume.
    private String replyQueueName = "com.talrero.caf.command.reply.queue";
    private Destination replyQueueDest = null;
    private Destination requestQueueDest = null;
    private MessageConsumer requestConsumer = null;
    private MessageProducer requestProducer = null;
    private MessageConsumer replyConsumer = null;
    private MessageProducer replyProducer = null;
    // Pending transactions keyed by correlation ID, shared between the threads in
    // invokeRemoteCommand and the reply worker threads.
    private ITimedCache jmsTransactionCache = null;
    public static int eventID = 0;
    // Static and set only by init, so once the DB provider is detected every invocation is
    // refused.
    private static boolean isDBJms = false;
    // Per-instance sequence appended to clientID; incrementAndGet hands concurrent callers
    // distinct numbers without locking.
    private AtomicInteger clientCounter = new AtomicInteger(0);
    // Replaced on each startQueueListener call; prefixes every correlation ID and drives the reply
    // selector.
    private String clientID = null;

    // The bind methods only trace; the references matter because Declarative Services treats them
    // as mandatory by default, so the component is not activated until each matching service
    // exists.
    @Reference(target = "(name=JMS)")
    protected void bindJMSPhaseProvider(IComponent service ) {
        if ( logger.isTraceEnabled() ) {
            logger.trace("Bound JMSPhaseProvider");
        }
    }

    @Reference
    protected void bindClusterProvider(IClusterProvider service ) {
        if ( logger.isTraceEnabled() ) {
            logger.trace("Bound IClusterProvider");
        }
    }

    @Reference
    protected void bindCacheManager(ICacheManager service) {
        if ( logger.isTraceEnabled() ) {
            logger.trace("Bound ICacheManager");
        }
    }

    // Targets the same cache name that getJMSTransactionCache later fetches through ICacheManager.
    @Reference(target = "(name=JMSTransactionCache)")
    protected void bindJMSTransactionCache(ICache service) {
        if ( logger.isTraceEnabled() ) {
            logger.trace("Bound JMSTransactionCache");
        }
    }

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException {
        super.init(componentData, phase);
        // On a non-clustered system init returns before registering for connection events, so no
        // consumer is ever created.
        IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
        if (!cp.isClustered()) {
            logger.info("MWS is not clustered, the JMSRemoteCommandTransport will be disabled");
            return;
        }
        IJMSProvider jmsProvider = JMSProvider.getJMSProvider();
        // Flags the DB-backed provider in the static field so invokeRemoteCommand throws instead
        // of trying to send.
        if ( jmsProvider instanceof DbJMSConnProvider ) {
            logger.warn("The DB JMSProvider is not supported for the JMSRemoteCommandTransport");
            isDBJms = true;
            return;
        }
        // Registering first means a later connect triggers onReconnect; if the provider is not yet
        // connected, that event performs the first start.
        JMSConnectionListener.INSTANCE.addQueueListener(this);
        if (jmsProvider != null && jmsProvider.isConnected()) {
            startQueueListener();
        }
        // Called only to fetch and keep the cache reference; the returned value is not used here.
        getJMSTransactionCache();
    }

    @Override
    public void shutdown() {
        // The listener is removed before consumers are closed so a reconnect event cannot restart
        // them during shutdown.
        JMSConnectionListener.INSTANCE.removeListener(this);
        stopQueueListener();
        jmsTransactionCache = null;
        super.shutdown();
    }

    @Override
    public Object invokeRemoteCommand(IContext context, ICommand command, ICommandBean commandBean, IServer server) throws BizException {
        if ( isDBJms ) {
            logger.warn("The DB JMSProvider is not supported for the JMSRemoteCommandTransport");
            throw new BizException ("JMSTranport not supported.");
        }
        // A new session per call, closed in the finally block on every path.
        Session jmsSession = getJMSSession(false);
        if (jmsSession == null) {
            throw new BizException(BizPolicy.class, "POP.002.0117", command.getComponentName());
        }

        Object returnValue = null;
        try {
            // Destination comes from requestQueueName, which startQueueListener must have set
            // before this first resolves.
            MessageProducer producer = jmsSession.createProducer(getRequestQueue());

            // With clientID "abc" and a counter at 4, this yields "abc:5", which the reply
            // selector "JMSCorrelationID LIKE 'abc:%'" accepts.
            String correlationID = String.format("%s:%s", clientID, clientCounter.incrementAndGet());
            JmsRemoteTransaction jmsTransaction = new JmsRemoteTransaction();
            jmsTransaction.setId(correlationID);
            jmsTransaction.setTimeout(REMOTE_COMMAND_TIMEOUT);
            ICacheKey cacheKey = getJMSTransactionCache().createKey(correlationID);
            // Registered before the request is sent so a quick reply on a worker thread finds it;
            // the lifetime passed is the timeout plus 1000, e.g. 1030 with the default of 30.
            getJMSTransactionCache().put(cacheKey, REMOTE_COMMAND_TIMEOUT + 1000, jmsTransaction);

            long st = System.currentTimeMillis();
            // handleRequest gets the session, reply queue and producer, and its return value is
            // the call's result; ReplyMessageListener delivers the response to this same cached
            // object through handleResponse.
            returnValue = jmsTransaction.handleRequest(jmsSession, command, commandBean, server, getReplyQueue(), producer);
            if (libraryMode) {
                System.out.println("JmsRemoteCommandTransport.invokeRemoteCommand() took " + (System.currentTimeMillis() - st) + " ms");
            } else {
                logger.info("JmsRemoteCommandTransport.invokeRemoteCommand() took " + (System.currentTimeMillis() - st) + " ms");
            }
            return returnValue;
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            // strip any password from the message before it is logged or returned
            if (errorMessage != null) {
                // Cuts from "password=" to the end of the line, e.g. "login failed user=a
                // password=xyz" becomes "login failed user=a ".
                errorMessage = errorMessage.replaceAll("password=.+","");
            }
            // The copy pairs the cleaned message with the original stack only for the debug log;
            // the original exception is not attached to the BizException.
            Exception newExc = new Exception(errorMessage);
            newExc.setStackTrace(e.getStackTrace());
            logger.debug(String.format("Remote command failed with: %s, Reason: %s ", e.getClass().getName(), newExc));
            throw new BizException(BizPolicy.class, "POP.002.0107", new Object[] { command.getComponentName(), errorMessage }, command.getComponentName());
        } finally {
            try {
                jmsSession.close();
            } catch (JMSException e) {
                logger.warn("Unable to close JMS session", e);
            }
        }
    }

    // Serving side. onMessage only queues the work, so the JMS delivery thread is released while
    // commands run on the pool.
    private class RequestMessageListener implements javax.jms.MessageListener {
        private Logger logger = LoggerFactory.getLogger(getClass());
        private ExecutorService workers = Executors.newFixedThreadPool(REMOTE_COMMAND_THREAD_POOL_SIZE, 
                new NamedThreadFactory("JmsRemoteCommandTransport requestMsgProcessor"));

        @Override
        public void onMessage(final Message message) {
            workers.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Session jmsSession = null;
                    try {
                        // Each task opens its own session, since a JMS session is meant for one
                        // thread; here it is used only to create the reply message.
                        jmsSession = getJMSSession(false);
                        final long start = System.currentTimeMillis();
                        if (logger.isDebugEnabled())  {
                            logger.debug("Received request" +
                                    "\r\n\tMessage ID: "   + message.getJMSMessageID() + 
                                    "\r\n\tCorrel. ID: "   + message.getJMSCorrelationID() +
                                    "\r\n\tReply to:   "   + message.getJMSReplyTo() +
                                    "\r\n\tRequest To: "   + message.getStringProperty("ReplyFrom"));                        
                        }

                        Message replyMessage = null;
                        // The reply type mirrors the request: JSON text in gives JSON text out, a
                        // serialized object in gives an object out. Any other type is thrown,
                        // logged by the outer catch, and no reply is sent.
                        if (message instanceof TextMessage) {
                            replyMessage = jmsSession.createTextMessage();
                        } else if (message instanceof ObjectMessage) {
                            replyMessage = jmsSession.createObjectMessage();
                        } else {
                            throw new UnsupportedOperationException("Unexpected request message type: "  + message.getClass().getName());
                        }
                        final String jmsClientID = System.getProperty("com.talrero.jms.clientId");
                        // Tags the reply with this node's JMS client ID when that property is set.
                        if ( StringTools.notEmpty(jmsClientID)){
                            replyMessage.setStringProperty("ReplyFrom", jmsClientID);
                        }

                        // The "userID" property is resolved to a URI. If the directory lookup
                        // gives a user, its principal ID becomes the alias for the context;
                        // otherwise the context is acquired by the raw userID.
                        String userID = message.getStringProperty("userID");
                        
                        IContext userContext = null;
                        String userAlias = null;
                        IURI uri = PortalSystem.getPortalSystem().acquireURI(userID);
                        if (uri != null) {
                            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                            Object lookup = dirSystem.lookup(uri);
                            if (lookup instanceof IDirUser) {
                                userAlias = (((IDirUser)lookup).getDirectoryPrincipalID()).toString();
                            }
                        }
                        IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
                        if (userAlias != null) {
                            userContext = cp.acquireContextByAlias(userAlias, false, false);
                        } else {
                            userContext = cp.acquireContext(userID, false, false);
                        }
                        
                        String commandName = message.getStringProperty("commandName");

                        ICommandManager cmdMgr = PortalSystem.getComponentProvider(ICommandManager.class);
                        // This first lookup validates the name taken from the "commandName"
                        // property before any bean is built.
                        ICommand command = cmdMgr.getCommand(userContext, commandName);
                        if (command == null) {
                            throw new UnsupportedOperationException("Command not found: "  + commandName);
                        }

                        // Copying the correlation ID lets the caller's selector and its cache
                        // lookup match the reply.
                        replyMessage.setJMSCorrelationID(message.getJMSCorrelationID());

                        ICommandBean commandBean = null;
                        if (message instanceof TextMessage)  {
                            String json = ((TextMessage)message).getText();
                            ObjectMapper mapper = new ObjectMapper();
                            TypeReference<HashMap<String,Object>> typeRef 
                            = new TypeReference<HashMap<String,Object>>() {};
                            // The JSON body must be an object; its fields become the map that
                            // createBean turns into the command's bean.
                            HashMap<String, Object> properties = mapper.readValue(json, typeRef);
                            commandBean = command.createBean(userContext, properties);
                        } else if (message instanceof ObjectMessage) {
                            Object contents = ((ObjectMessage)message).getObject();
                            // Any other payload leaves commandBean null, and null is what reaches
                            // handle below.
                            if (contents instanceof ICommandBean) {
                               commandBean = (ICommandBean)contents;
                            }
                        }

                        // A RemoteCommandBean names its own target command and carries its input,
                        // so the command and bean are rebuilt from it. A TaskCommandJMS target
                        // receives the input under the key "input"; other targets get the input
                        // passed straight to createBean.
                        if (commandBean instanceof RemoteCommandBean) {
                            RemoteCommandBean cmdBean = (RemoteCommandBean) commandBean;
                            command = cmdMgr.getCommand(userContext, cmdBean.getCommand());
                            if (command == null) {
                                throw new UnsupportedOperationException("Command not found: "  + commandName);
                            }
                            if (command instanceof TaskCommandJMS ) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("input", cmdBean.getInput());
                                commandBean = command.createBean(userContext, map);
                            } else {
                                commandBean = command.createBean(userContext, cmdBean.getInput());
                            }
                        } else {
                            // Without a RemoteCommandBean the command is looked up again by the
                            // same name.
                            command = cmdMgr.getCommand(userContext, commandName);
                        }

                        try  {
                            Object reply = command.handle(userContext, commandBean);
                            // A text reply runs the result through the registered
                            // IJSONAdapterFactory, if any, then through Jackson with dates written
                            // as text, not epoch numbers. An object reply casts the result to
                            // Serializable, and a result that is not serializable lands in the
                            // catch below.
                            if (replyMessage instanceof TextMessage)  {
                                IJSONAdapterFactory adapterFactory 
                                = MWSServiceHelper.lookupOSGIService(IJSONAdapterFactory.class);
                                if (adapterFactory != null) {
                                    reply = adapterFactory.adapt(reply);
                                }
                                ObjectMapper mapper = new ObjectMapper();
                                mapper.configure( SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false );
                                String json = mapper.writeValueAsString(reply);
                                ((TextMessage)replyMessage).setText(json);                            
                            } else if (replyMessage instanceof ObjectMessage)  {
                                ((ObjectMessage)replyMessage).setObject((Serializable)reply);
                            }
                        } catch (Throwable t) {
                            // A failure while handling or serializing still yields a reply, so the
                            // caller is not left without one.
                            logger.info(t.getMessage(), t);
                            RemoteJmsException jmsException = new RemoteJmsException (t);
                            // The IsError property tells the caller the body holds an error. An
                            // object reply carries the wrapped exception; a text reply carries its
                            // message as a quoted JSON string, "null" when the message is absent.
                            replyMessage.setBooleanProperty("IsError", true);
                            if ( replyMessage instanceof ObjectMessage ) {
                                ((ObjectMessage)replyMessage).setObject(jmsException);
                            } else if (replyMessage instanceof TextMessage)  {
                                // encode the error text as a properly escaped JSON string
                                ((TextMessage)replyMessage).setText(new ObjectMapper().writeValueAsString(String.valueOf(jmsException.getMessage())));
                            }
                        }
                        // Logged at info for every request, so each completed command leaves a
                        // timing line.
                        logger.info("RemoteCommand Request: "+commandName+" completed in " + (System.currentTimeMillis() - start)+" ms");
                        if (logger.isDebugEnabled()) {
                            logger.debug("Sent reply" +
                                    "\r\n\tMessage ID: "  + replyMessage.getJMSMessageID() + 
                                    "\r\n\tCorrel. ID: "  + replyMessage.getJMSCorrelationID() +
                                    "\r\n\tReply to  : "  + replyMessage.getJMSReplyTo()  +
                                    "\r\n\tReply From: "  + replyMessage.getStringProperty("ReplyFrom"));                        
                        }
                        // All worker threads share replyProducer, created on the session from
                        // startQueueListener; locking on workers sends one reply at a time. The
                        // reply always goes to the producer's reply queue, never to the request's
                        // JMSReplyTo.
                        synchronized (workers) {
                            replyProducer.send(replyMessage);
                        }

                        if (logger.isDebugEnabled())  {
                            logger.debug("Msg sent back in " + (System.currentTimeMillis() - start) +" ms");
                        }
                    } catch (Exception e) {
                        // Failures before the send are only logged here: unknown type, unknown
                        // command, user or JSON errors. In those cases the caller gets no reply.
                        logger.error("Unexpected error caught", e);
                    } finally {
                        if (jmsSession != null) {
                            try {
                                jmsSession.close();
                            } catch (JMSException e) {
                                logger.warn("Unable to close JMS session", e);
                            }
                        }
                    }
                    return null;
                }
            });
        }
    }

    // Calling side: hands each reply to the pending transaction with the same correlation ID.
    private class ReplyMessageListener implements javax.jms.MessageListener {
        private Logger logger = LoggerFactory.getLogger(getClass());
        private ExecutorService workers = Executors.newFixedThreadPool(REMOTE_COMMAND_THREAD_POOL_SIZE, 
                new NamedThreadFactory("JmsRemoteCommandTransport replyMsgProcessor"));

        @Override
        public void onMessage(final Message message) {
            workers.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try  {
                        // Only object replies are processed; text replies are dropped without a
                        // log entry.
                        if ( ! (message instanceof ObjectMessage) ) {
                            return null;
                        }
                        ObjectMessage replyMsg = (ObjectMessage)message;
                        String key = replyMsg.getJMSCorrelationID();
                        // A reply without a correlation ID cannot be matched, so it is printed and
                        // discarded.
                        if ( key == null) {
                            System.out.println("got msg from UM " + replyMsg.getObject());
                            return null;
                        }
                        ICacheKey cacheKey = getJMSTransactionCache().createKey(key);
                        ICacheEntry entry = getJMSTransactionCache().getEntry(cacheKey);
                        // No entry means no pending transaction under this ID, for instance after
                        // its cache lifetime ran out; the reply is then only printed.
                        if ( entry != null) {
                            JmsRemoteTransaction jmsRemoteTransaction = (JmsRemoteTransaction)entry.getValue();
                            Object response = replyMsg.getObject();
                            if ( jmsRemoteTransaction != null) {
                                // Flushing after delivery means a repeated reply with the same ID
                                // finds no entry.
                                jmsRemoteTransaction.handleResponse(response);
                                getJMSTransactionCache().flush(cacheKey);
                            }
                            return null;
                        } else {
                            System.out.println("Unable to find JMS transaction from JMSTranscationCache for id: " + key);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("Unexpected error caught", e);
                    }
                    return null;
                }
            });
        }
    }

    // Synchronized so init and reconnect events cannot interleave. Stopping first keeps a restart
    // from leaving an earlier consumer attached.
    protected synchronized void startQueueListener() {
        stopQueueListener();
        try {
            // A fresh ID per start; correlation IDs of later calls and the reply selector both use
            // it.
            clientID = java.util.UUID.randomUUID().toString();
            if (logger.isDebugEnabled()) {
                logger.debug("Establishing connection using clientID: {}", clientID);
            }
            // This session stays open because the consumer and producer created on it live on
            // after the method returns.
            Session jmsSession = getJMSSession(false);
            if (jmsSession == null) {
                logger.warn("JMSRemoteCommandTransport attempted to start listening for queue events,"+
                        "before JMS connectivity is established.");
                return;
            }

            // The value read here is what getRequestQueue later resolves, on both the calling and
            // the serving side.
            requestQueueName = (String) getComponentData().getProperties().get("jmsQueue");
            if (StringTools.isEmpty(requestQueueName))  {
                logger.warn("No 'jmsQueue' value was found in the component data properties, using the default queue name instead.");
            }

            if ( !libraryMode )  {
                Destination requestQueue = getRequestQueue();
                final String jmsClientID = System.getProperty("com.talrero.jms.clientId");
                if ( StringTools.notEmpty(jmsClientID)) {
                    // For client ID "node1" this gives "RequestTo = 'node1' OR RequestTo IS NULL",
                    // accepting requests aimed at this node or at no node.
                    String selector = String.format("RequestTo = '%s' OR RequestTo IS NULL", jmsClientID);                
                    requestConsumer = jmsSession.createConsumer(requestQueue, selector);
                } else {
                    requestConsumer = jmsSession.createConsumer(requestQueue);
                }
                MessageListener listener = new RequestMessageListener();
                requestConsumer.setMessageListener(listener);

                Destination replyDestination = getReplyQueue();
                // Without a reply destination no producer is created, and replyProducer keeps any
                // earlier value.
                if (replyDestination != null) {
                    replyProducer = jmsSession.createProducer(replyDestination);
                }
            }  else {
                // The "%%" becomes a literal "%", so for clientID "abc" the selector is
                // "JMSCorrelationID LIKE 'abc:%'".
                String selector = String.format("JMSCorrelationID LIKE '%s:%%'", clientID);
                replyConsumer = jmsSession.createConsumer(getReplyQueue(), selector);
                MessageListener listener = new ReplyMessageListener();
                replyConsumer.setMessageListener(listener);
            }
        } catch (javax.jms.JMSException e) {
            logger.warn("Unexpected error caught", e);
        } catch (javax.naming.NamingException e) {
            logger.warn("Unexpected error caught", e);
        } catch (PortalException e) {
            logger.warn("Unexpected error caught", e);
        }
    }

    // Closes only the consumers and clears their fields, so repeated calls do nothing; producers
    // and sessions are left untouched.
    protected void stopQueueListener() {
        if (requestConsumer != null) {
            try {
                requestConsumer.close();
            } catch (javax.jms.JMSException e) {
                logger.warn("Unexpected error caught", e);
            }
            requestConsumer = null;
        }
        if (replyConsumer != null) {
            try {
                replyConsumer.close();
            } catch (javax.jms.JMSException e) {
                logger.warn("Unexpected error caught", e);
            }
            replyConsumer = null;
        }
    }

    // Each reconnect rebuilds the consumers and picks a new clientID.
    @Override
    public void onReconnect() {
        startQueueListener();
    }

    @Override
    public void onDisconnect() {
        stopQueueListener();
    }

    // Wraps a failed command's throwable so it can travel as the body of an ObjectMessage error
    // reply.
    public static class RemoteJmsException extends Exception {
        private static final long serialVersionUID = 1529364472123457116L;

        public RemoteJmsException(Throwable cause) {
            super(cause);
        }
    }

    // Each call opens a new non-transacted, auto-acknowledge session on the provider's queue
    // connection. It returns null when there is no connection or creation throws JMSException.
    // Callers own the session and must close it.
    private Session getJMSSession(boolean useNewConnection){
        Session jmsSession = null;
        try {
            if (jmsSession == null){
                IJMSProvider jmsProvider = JMSProvider.getJMSProvider();
                QueueConnection queueConn = jmsProvider.getQueueConnection();
                // A null connection yields a null session, which callers treat as having no JMS
                // connectivity.
                jmsSession = (queueConn != null) ? queueConn.createSession(false, Session.AUTO_ACKNOWLEDGE) : null;
            }
        } catch (JMSException e) {
            logger.warn("Unable to get JMS session", e);
        }

        return jmsSession;
    }

    // Resolved once and then reused; a change to requestQueueName after the first resolution has
    // no effect.
    private Destination getRequestQueue() throws JMSException, NamingException {
        if (requestQueueDest == null) {
            requestQueueDest =  JMSProvider.getJMSProvider().getDestination(requestQueueName);
        }
        return requestQueueDest;
    }

    // Resolved once from the fixed reply queue name and then reused.
    private Destination getReplyQueue() throws JMSException, NamingException {
        if (replyQueueDest == null) {
            replyQueueDest = JMSProvider.getJMSProvider().getDestination(replyQueueName);
        }
        return replyQueueDest;
    }
    // Looked up lazily by name. If the cache manager is absent or the lookup throws, the exception
    // is swallowed, the field stays null, and the lookup is retried on the next call.
    private ITimedCache getJMSTransactionCache(){
        if(jmsTransactionCache == null){
            ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
            try {
                if(cacheManager != null){
                    jmsTransactionCache = (ITimedCache)cacheManager.getCache("JMSTransactionCache");
                }
            } catch (Exception e) {
            }
        }
        return jmsTransactionCache;
    }
}
