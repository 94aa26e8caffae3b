/*
 * Wraps the runtime library's JMS queues and topics for the event container and ties JMS failures
 * to the cluster server's maintenance mode. A failure to create a destination, and any
 * JMSException from creating, publishing or subscribing, puts the server into maintenance mode. A
 * successful subscribe takes it back out. The maintenance state is held on the cluster server and
 * read through isMaintenanceMode, so every wrapper shares it. Library mode, read once from a
 * system property, only changes how a missing cluster server is logged.
 */
package com.talrero.event.ecs;

import com.talrero.portal.resources.Ui;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.rtl.event.ecs.IJMSSupport;
import com.talrero.rtl.msg.jms.JMSDestination;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSSupport implements IJMSSupport {
    private final static Logger logger = LoggerFactory.getLogger(JMSSupport.class);
    /**
     * Set by the static block from whether the property key exists at all, whatever its value.
     */
    private static boolean libraryMode = false;
  
    static {
        //check library mode 
        libraryMode = System.getProperties().containsKey("com.talrero.library.mode");
    }

    public IJMSSupport.IJMSQueue createQueue(String name) {
        return createQueue(name,false);
    }

    /**
     * With exceptionMaintenance set to true, only the warning is suppressed: maintenance mode is
     * still switched on and null is still returned, so callers must check for null.
     */
    public IJMSSupport.IJMSQueue createQueue(String name, boolean exceptionMaintenance) {
        try {
            return new JMSQueue(new com.talrero.rtl.msg.jms.JMSQueue(name));
        } catch (Exception ex) {
            setMaintenanceMode();
            String exceptionMsg = "error while creating JMSQueue object"; //$NON-NLS-1$
            if (!exceptionMaintenance) logger.warn(exceptionMsg, ex);
            return null;
        }
    }

    public IJMSSupport.IJMSTopic createTopic(String name, boolean no_local) {
        return createTopic(name,no_local,false);
    }

    /**
     * no_local is handed to the library topic unchanged; failures are handled the same way as in
     * createQueue.
     */
    public IJMSSupport.IJMSTopic createTopic(String name, boolean no_local, boolean exceptionMaintenance) {
        try {
            return new JMSTopic(new com.talrero.rtl.msg.jms.JMSTopic(name, no_local));
        } catch (Exception ex) {
            setMaintenanceMode();
            String exceptionMsg = "error while creating JMSTopic object"; //$NON-NLS-1$
            if (!exceptionMaintenance) logger.warn(exceptionMsg, ex);
            return null;
        }
    }

    /**
     * Forwards each call to the wrapped destination. Failures in createObjectMessage, publish and
     * subscribe switch on maintenance mode and then rethrow the original exception; close and
     * unsubscribe leave maintenance mode alone.
     */
    static class JMSObject implements IJMSSupport.IJMSObject {
        private JMSDestination jms;

        public JMSObject(JMSDestination jms) {
            this.jms = jms;
        }

        public void close() {
            jms.close();
        }

        public Message createObjectMessage(Serializable content) throws JMSException {
            try {
                return jms.createObjectMessage(content);
            } catch (JMSException jmsException) {
                setMaintenanceMode();
                throw jmsException;
            }
        }

        public void publish(Message obj) throws JMSException {
            try {
                jms.publish(obj);
            } catch (JMSException jmsException) {
                setMaintenanceMode();
                throw jmsException;
            }
        }

        public void subscribe(MessageListener listener) throws JMSException {
            try {
                jms.subscribe(listener);
                // A successful subscribe counts as a sign that JMS has recovered, so maintenance
                // mode is cleared.
                setMaintenanceMode(false);
            } catch (JMSException jmsException) {
                setMaintenanceMode();
                throw jmsException;
            }
        }

        public void unsubscribe(MessageListener listener) {
            jms.unsubscribe(listener);
        }
    }

    static class JMSTopic extends JMSObject implements IJMSSupport.IJMSTopic {

        public JMSTopic(JMSDestination jms) {
            super(jms);

        }
    }

    static class JMSQueue extends JMSObject implements IJMSSupport.IJMSQueue {

        public JMSQueue(JMSDestination jms) {
            super(jms);
        }
    }

    private static void setMaintenanceMode() {
        setMaintenanceMode(true);
    }

    private static void setMaintenanceMode(boolean maintenanceMode) {
        // Skips all cluster calls when the state already matches. With no cluster server,
        // isMaintenanceMode reports false, so a request to clear returns here at once, and a
        // request to set reaches the null check below and does nothing.
        if (isMaintenanceMode() == maintenanceMode)
            return;
        IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
        IServer theServer = clusterProvider.getServer();
        if (theServer != null) {
            try {
                String message = ""; //$NON-NLS-1$               
                if (maintenanceMode) {                   
                    message = PortalSystem.localizeMessage(Ui.class, "mws.maitenance.jms.down", null, false); // $NON-NLS-1$              
                    theServer.setMaintenanceMode(maintenanceMode, message, true);
                    return;
                }
                else {
                	// Clears maintenance only when the server is not in maintenance or its
                	// maintenance is temporary, so permanent maintenance set elsewhere is never
                	// lifted by JMS recovering.
                	if (!theServer.isMaintenanceMode() || theServer.isMaintenanceTemporary()) {
                	   theServer.setMaintenanceMode(maintenanceMode, message, true);
                       return;
                    }
                    else {
                        //if the server instance is in permanent maintenance mode, it should not try to remove itself from maintenance mode
                        logger.debug("Server instance is in permanent maintenance mode");
                    }
                }
            } catch (Exception e) {
                // Errors from the server are logged, not thrown, so the caller's own JMSException
                // is still the one that propagates.
                logger.warn("failed to set maintenance mode. ", e);
            }
        }
    }

    /**
     * A missing cluster server counts as not in maintenance; it is logged as a warning, or at
     * debug level in library mode.
     */
    private static boolean isMaintenanceMode() {
        IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
        IServer theServer = clusterProvider.getServer();
        if(null == theServer){
            if(!libraryMode){
                logger.warn("cluster server is null.");
            }else{
              logger.debug("No need to check maintenance mode under library mode.");
            }
            return false;
        }
        return theServer.isMaintenanceMode();
    }
}
