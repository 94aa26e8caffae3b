package com.talrero.portal.bizPolicy.command.remote.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.remote.RemoteCommandBean;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.system.cluster.IServer;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates the request, response and synchronization objects used in an execution
 * of a remote JMS command.   
 * 
 */
public class JmsRemoteTransaction {  
	/**
	 * Each transaction is matched to its reply only through id, which is also the JMS correlation
	 * ID and the sole basis of equals and hashCode.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
    private String id;
    /**
     * Filled by handleResponse from another thread; stays null if no reply arrives before the
     * timeout.
     */
    private Object response = null;
    private CountDownLatch latch = null;
    /**
     * Seconds, as passed to the latch await in handleRequest.
     */
    private int timeout = 0;
    private long start = 0;
    private long end = 0;
    
    /**
     * Gets the id of transaction
     * @return id
     */
    public String getId() { 
        return id;
    }
    /**
     * Sets the id of transaction
     * @param id
     */
    public void setId(String id) { 
        this.id = id;
    }
    /**
     * Sets the response value to be handled
     * @param response
     */
    public void setResponse(Object response) {
        this.response = response;
    }
    /**
     * Gets the response value
     * @return  Object
     */
    public Object getResponse() {
        return response;
    }
    /**
     * Gets the latch
     * @return CountDownLatch
     */
    public CountDownLatch getLatch() {
        return latch;
    }
    /**
     * Sets the latch
     * @param latch
     */
    public void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }
    /**
     * Gets the start time of transaction
     * @return long
     */
    public long getStart(){
    	return start;    	
    }
    /**
     * Sets the start time of transaction
     * @param start
     */
    public void setStart(long start){
    	this.start = start;
    }
    /**
     * Gets the end time of transaction
     * @return long
     */
    public long getEnd(){
    	return end;    	
    }
    /**
     * Sets the end time of transaction
     * @param end
     */
    public void setEnd(long end){
    	this.end = end;
    }
    /**
     * Gets the timeout of transaction
     * @return int
     */
    public int getTimeout(){
    	return timeout;
    }
    /**
     * Sets the timeout of transaction
     * @param t
     */
    public void setTimeout(int t){
    	timeout = t;
    }
    /**
     * Handles to send the request to remote server
     * @param jmsSession
     * @param command
     * @param commandBean
     * @param server
     * @param replyQueue
     * @param requestProducer
     * @return Object
     * @throws Exception
     */
    public Object handleRequest(Session jmsSession, ICommand command , ICommandBean commandBean, 
    				IServer server, Destination replyQueue, MessageProducer requestProducer) throws Exception{
    	Object result = null;
    	Integer totalmsgs = null;
    	// totalMsgs is read only from a RemoteCommandBean; any other bean type leaves it null.
    	if(commandBean instanceof RemoteCommandBean){
			RemoteCommandBean rcb = (RemoteCommandBean)commandBean;
			totalmsgs = (Integer)rcb.getInput().get("totalMsgs");
		}
    	
    	try{
    		    		    		
			//create message and set properties
			ObjectMessage requestMessage = jmsSession.createObjectMessage();	
			// When totalMsgs is present, the message is sent without command name, user, server
			// name, payload or reply queue; only the correlation ID is set.
			if(totalmsgs == null){
		        // This cast assumes that a bean without totalMsgs is a RemoteCommandBean, and the
		        // payload must be Serializable.
		        RemoteCommandBean rmBean = (RemoteCommandBean)commandBean;			
				requestMessage.setStringProperty("commandName", rmBean.getCommand());
				requestMessage.setStringProperty("userID", rmBean.getUser());
				String expectedServerName = null;
				// With no target server, the serverName property is left unset.
				if (server != null) {
					expectedServerName = server.getServerName();
					requestMessage.setStringProperty("serverName", expectedServerName);        
				}
				//set object		
				requestMessage.setObject((Serializable)commandBean);
				// Set the reply queue where to receive the response
		        requestMessage.setJMSReplyTo(replyQueue);
			}	
	        
	        // The latch is created and stored before sending so a reply that arrives immediately
	        // can already count it down.
	        CountDownLatch latch = new CountDownLatch(1);
	        this.setLatch(latch);
	        requestMessage.setJMSCorrelationID(this.getId());          
	        
	        // Start of the elapsed time that is logged after the reply, covering both the send and
	        // the wait.
	        long timeMillis = System.currentTimeMillis();
	        //send message	        
	        requestProducer.send(requestMessage);		       
	                
	        //wait for response
	        if (!getLatch().await(getTimeout(), TimeUnit.SECONDS)) {
	        	throw new BizException(BizPolicy.class, "POP.002.0115", new Object[] { command.getComponentName() }, command.getComponentName());
	        }
	        
	        result = this.getResponse();	        
			
	        // A remote failure arrives as the response object itself and is rethrown here as a
	        // BizException rather than returned.
	        if (result instanceof JmsRemoteCommandTransport.RemoteJmsException) {			
	        	JmsRemoteCommandTransport.RemoteJmsException e = (JmsRemoteCommandTransport.RemoteJmsException) result;
				System.out.println("RemoteJmsException " + e.getLocalizedMessage());
				throw new BizException(BizPolicy.class, "POP.002.0107", new Object[] { 
							command.getComponentName(), e.getLocalizedMessage() }, command.getComponentName());
			}
	        logger.info("JmsRemoteTransaction.handleRequest() took " + (System.currentTimeMillis() - timeMillis) +  " ms");	       
		}catch(final InterruptedException | JMSException e){
			// Only JMS failures are rethrown. An interrupt is just logged, and the method then
			// returns the response read so far, which may be null.
			if(!(e instanceof InterruptedException)) {
	        	String errorMessage = e.getMessage();
	        	// Drops everything from "password=" to the end of the line, so "connect failed
	        	// password=abc" becomes "connect failed ".
	        	errorMessage = errorMessage.replaceAll("password=.+", ""); //hide possible password in log
	        	Exception newExc = new Exception(errorMessage);
	        	// Keeps the original stack trace on the sanitized copy so the debug log still
	        	// points to where the failure happened.
	        	newExc.setStackTrace(e.getStackTrace());
	        	logger.debug(String.format("Remote command failed with: %s, Reason: %s ", e.getClass().getName(), newExc));
	        	
	        	throw new BizException(BizPolicy.class, "POP.002.0107", new Object[] { 
						command.getComponentName(), errorMessage }, command.getComponentName());
			}
			else {
				logger.debug(String.format("Remote command failed with: %s, Reason: %s ", e.getClass().getName(), e));
			}
		}  
    	return result;
    }
    /**
     * Handles to retrieve the response of remote server
     * @param response
     */
    public void handleResponse(Object response){
    	// The response must be stored before counting down, so the waiting thread sees it as soon
    	// as await returns.
    	this.setResponse(response);
    	// Requires that handleRequest has already set the latch; the latch is created there.
    	getLatch().countDown();
    }

    @Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality depend only on id, so the id must not change while the transaction is
		// held in a hashed collection.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JmsRemoteTransaction other = (JmsRemoteTransaction) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
   
}
