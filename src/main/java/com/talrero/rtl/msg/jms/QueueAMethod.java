package com.talrero.rtl.msg.jms;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.rtl.util.ObjectUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;

/**
 * QueueAMethod: Enqueues an asynchronous task for execution at a later time, and at periodic intervals if specified.
 * This class enqueues a method of an object's class to be run asynchronously, either retrying until the method succeeds 
 * or running periodically.
 */
public class QueueAMethod extends TimerTask {

    private Logger                  logger          = LoggingUtils.getLogger("messaging",
                                                            getClass());

    /**
     * Default first delay and retry interval, both 10,000 ms, used when a given value is zero or
     * less.
     */
    public static final long        DELAY_TIME      = 10 * 1000;
    public static final long        RETRY_TIME      = 10 * 1000;

    /**
     * One daemon timer is shared by every task and created lazily under the class lock; daemon
     * status keeps it from holding the JVM open.
     */
    private static Timer            m_timer         = null;
    
    private boolean                 m_periodic      = false;
    private Object                  m_targetObject  = null;
    private Method                  m_method        = null;
    private Object[]                m_parameters     = null;
    private int                     m_errorCount    = 0;
    private static final int        ERROR_LOG_THRESHOLD = 3;
    /**
     * Global switch for logging each invocation and success at debug level.
     */
    public static boolean           m_chatty         = false;
    

    /** Constructs an async task to run at the default delay with the default retry sampling of RETRY_TIME milliseconds
     * @param object     the object to run the command on
     * @param method     method to run
     * @param parameters the array of parameters  for the method 
     * @throws NoSuchMethodException, IllegalArgumentException, SecurityException
     */
    public QueueAMethod(Object object, Method method, Object[] parameters) throws NoSuchMethodException {
        this(object, method, parameters, DELAY_TIME, RETRY_TIME, false);
    }

    /** Constructs an async task to run at the specified delay with the default retry sampling of RETRY_TIME milliseconds
     * @param object     the object to run the command on
     * @param method     method to run
     * @param parameters the array of parameters
     * @param delay      time before the first execution in milliseconds
     * @throws NoSuchMethodException, IllegalArgumentException, SecurityException
     */
    public QueueAMethod(Object object, Method method, Object[] parameters, long delay) throws NoSuchMethodException {
        this(object, method, parameters, delay, RETRY_TIME, false);
    }

    /** Constructs an async task to run at the specified delay with a given retry time
     * @param object     the object to run the command on
     * @param method     method to run
     * @param parameters the method parameters 
     * @param delay      time before the first send of operation
     * @param retry      time to retry connection in millis
     * @throws NoSuchMethodException, IllegalArgumentException, SecurityException
     */
    public QueueAMethod(Object object, Method method, Object[] parameters, long delay, long retry)
            throws NoSuchMethodException {
        this(object, method, parameters, delay, retry, false);
    }

    /** Constructs an async task that either executes just once or periodically with the specified time period
     * @param object     the object to run the command on
     * @param method     method to run
     * @param parameters the method parameters 
     * @param delay      time before the first send of operation
     * @param period     time between sends
     * @param periodic   boolean flag indicating periodic or one-time execution
     * @throws NoSuchMethodException, IllegalArgumentException, SecurityException
     */
    public QueueAMethod(Object object, Method method, Object[] parameters, long delay, long period, boolean periodic)
            throws NoSuchMethodException {
        super();
        ctor(object, method, parameters, delay, period, periodic);
    }

    /** Constructs an async task to run at the default delay with the default retry sampling of RETRY_TIME milliseconds
     * @param object     the object to run the command on
     * @param method     method to run
     * @param parameters the array of parameters
     * @throws NoSuchMethodException, IllegalArgumentException, SecurityException
     */
    public QueueAMethod(Object object, String method, Object[] parameters) throws NoSuchMethodException {
        this(object, method, parameters, DELAY_TIME, RETRY_TIME, false);
    }

    /** Constructs an async task to run at the specified delay with the default retry sampling of RETRY_TIME milliseconds
     * @param object     the object to run the command on
     * @param method     method to run
     * @param parameters the array of parameters
     * @param delay      time before the first execution in milliseconds
     * @throws NoSuchMethodException, IllegalArgumentException, SecurityException
     */
    public QueueAMethod(Object object, String method, Object[] parameters, long delay) throws NoSuchMethodException {
        this(object, method, parameters, delay, RETRY_TIME, false);
    }

    /** Constructs an async task to run at the specified delay with a given retry time
     * @param object     the object to run the command on
     * @param method     method to run
     * @param parameters the method parameters 
     * @param delay      time before the first send of operation
     * @param retry      time to retry connection in millis
     * @throws NoSuchMethodException, IllegalArgumentException, SecurityException
     */
    public QueueAMethod(Object object, String method, Object[] parameters, long delay, long retry)
            throws NoSuchMethodException {
        this(object, method, parameters, delay, retry, false);
    }

    /** Constructs an async task that either executes just once or periodically with the specified time period
     * @param object     the object to run the command on
     * @param method     method to run
     * @param parameters the method parameters
     * @param delay      time before the first send of operation
     * @param period     time between sends
     * @param periodic   boolean flag indicating periodic or one-time execution
     * @throws NoSuchMethodException, IllegalArgumentException, SecurityException
     */
    public QueueAMethod(Object object, String method, Object[] parameters, long delay, long period, boolean periodic)
            throws NoSuchMethodException {
        super();
        Class<?>[] param_cls = null;
        if ( parameters != null ) {
            param_cls = new Class[parameters.length];
            for ( int i = 0 ; i < param_cls.length ; i++ ) {
                if ( parameters[i] != null )
                    param_cls[i] = parameters[i].getClass();
                else {
                    // A null argument is matched as type Object, so lookup finds only a method
                    // whose parameter is exactly Object there.
                    Object dummy = new Object();
                    param_cls[i] = dummy.getClass();
                }
            }
        }
        // getMethod needs exact runtime classes and public methods; for example an Integer
        // argument does not match an int parameter.
        Method m = object.getClass().getMethod(method, param_cls);
        init(object, m, parameters, delay, period, periodic);
    }


    private void ctor(Object object, Method method, Object[] parameters, long delay, long period, boolean periodic)
            throws NoSuchMethodException {
        if (object == null)
            throw new NullPointerException("QueueAMethod, object is null");
        // Rejects a method from an unrelated class before scheduling rather than failing on each
        // run.
        if (!method.getDeclaringClass().isInstance(object))
            throw new NoSuchMethodException("method " + method.getName() + " is not in object class "
                    + object.getClass().getName());
        init(object, method, parameters, delay, period, periodic);
    }


    private void init(Object object, Method method, Object[] parameters, long delay, long period, boolean periodic) {
        m_periodic = periodic;
        m_targetObject = object;
        m_method = method;
        m_parameters = parameters;
        // A non-periodic task is still scheduled at a fixed rate; the period is the retry interval
        // until a successful run cancels it.
        if ( delay <= 0 ) delay = DELAY_TIME;
        if ( period <= 0 ) period = RETRY_TIME;
        getTimer().schedule(this, delay, period);
    }

    synchronized private static Timer getTimer() {
        if ( m_timer == null ) { 
            m_timer = new Timer("MWS QueueAMethod Timer", true);
        }
        return m_timer;
    }

    /**
     * The action to be performed by this timer task.
     */
    public void run() {
        boolean ok = true;
        // Reflection in the target may load classes, so the timer thread gets the application
        // class loader.
        Thread.currentThread().setContextClassLoader(ObjectUtil.getClassLoader()); //ensure correct context if we go through util methods

        try {
            if ( m_chatty && logger.isDebugEnabled()) {
                StringBuffer buf = new StringBuffer("QueueAMethod.run() invoking ");
                buf.append(m_targetObject.getClass().getName());
                buf.append(".").append(m_method.getName()).append("(");
                if ( m_parameters != null ) {
                    for ( int i = 0 ; i < m_parameters.length ; i++ ) {
                        if ( i != 0 ) buf.append(",");
                        if ( m_parameters[i] != null )
                            buf.append(m_parameters[i]);
                        else
                            buf.append("null");
                    }
                }
                buf.append(")");
                logger.debug(buf.toString());
            }
            // Invocation errors, including exceptions thrown by the target, stop the task for
            // good; only other exceptions lead to a retry.
            m_method.invoke(m_targetObject, m_parameters);
            if ( m_chatty && logger.isDebugEnabled()) {
                logger.debug("QueueAMethod.run(), calling " + m_targetObject.getClass().getName() + "."
                        + m_method.getName() + "(...) succeeded");
            }
        } catch (IllegalAccessException ex) {
            logger.warn("QueueAMethod.run(), " + m_targetObject.getClass().getName() + "." 
                    + m_method.getName() + "() failed, non recoverable, no retry", ex);
            cancel();
            return;
        } catch (IllegalArgumentException ex) {
            logger.warn("QueueAMethod.run(), " + m_targetObject.getClass().getName() + "." 
                    + m_method.getName() + "() failed, non recoverable, no retry", ex);
            cancel();
            return;
        } catch (InvocationTargetException ex) {
            logger.warn("QueueAMethod.run(), " +  m_targetObject.getClass().getName() + "." 
                    + m_method.getName() + "() failed, non recoverable, no retry", ex);
            cancel();
            return;
        } catch (Exception ex) { //can be a recoverable exception, try again later
            ok = false;
        }
        // A periodic task is never cancelled on success; it runs until a non-recoverable error or
        // an outside cancel.
        if ( !m_periodic ) {
            if ( ok )
                cancel();
            else {
                m_errorCount++;
                // A warning every third failure, at counts 3, 6, 9 and so on, keeps retry logging
                // limited.
                if (  m_errorCount % ERROR_LOG_THRESHOLD == 0 )
                    logger.warn("QueueAMethod.run(), " + m_targetObject.getClass().getName() + "." + 
                            m_method.getName() + "() failed " + m_errorCount + " times, will keep trying");
            }
        }
    }

}
