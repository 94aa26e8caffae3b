/*
 * Wraps a nested throwable or a localizable message key in a checked portal exception and attaches
 * the current thread's list of detail messages. Every constructor stores its target and message
 * data, lets the static delegate replace the target when one is set, and then picks up a reference
 * to the thread's error list through initDetailsMessage. getMessage and getLocalizedMessage defer
 * first to a nested IPortalException, then to a message info fetched lazily from the global
 * provider, and last to the plain message. The static add methods, reset and the TLS helpers all
 * work on one HashMap per thread.
 */
package com.talrero.portal;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.resources.Kernel;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.system.IPortalException;
import com.talrero.portal.system.PortalSystem;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalException extends Exception implements IPortalException
{
	private static final long serialVersionUID = 1L;
	//--- Class Data Section
	public static final String EXCEPTION_DELEGATE_CLASS_NAME = "portalException.delegate";
	/** list of add'l entry messages to the exception stack */
	protected static final String CURRENT_ERROR_LIST = "portalException.errorList";
	
	//--- Member Data Section
	protected Throwable m_target; //nested ex if we have one
	/**
	 * Arbitrary caller-supplied object, only set and returned through setContext and getContext.
	 */
	protected Object m_context;
	/**
	 * The same list object that this thread's map held under CURRENT_ERROR_LIST at construction,
	 * or null; later adds or reset calls on that thread change what this exception sees.
	 */
	protected List<Object> m_errorList;
	protected boolean m_isExpected = false;
	
	/**
	 * Set to true by the key-based constructor, which every non-deprecated constructor reaches;
	 * the message-string constructors and the no-argument one leave it false.
	 */
	protected boolean m_isLocalizable = false;
	protected Class <? extends ResourceBundle> m_resBundleClass;
	protected String m_messageKey;
	protected Object[] m_messageArgs;
	
	protected boolean m_ignoreTargetMessage = false;
	
	/**
	 * Cache filled on the first getMessage or getLocalizedMessage call; being transient, it is
	 * null after deserialization and is fetched again.
	 */
	protected transient IMessageInfo m_messageInfo;
	
	// static exception delegate
	protected static IPortalExceptionDelegate s_portalExceptionDelegate;
	
	protected static Logger logger = LoggerFactory.getLogger(PortalException.class);
	
	/**
	 * Created on first use by getThreadMap, which then stores one HashMap per thread in it.
	 */
	private static ThreadLocal<Map<Object, Object>> threadLocalMap = null;
	
	//--- Construction Section
	//*******************************************************************************
	public interface IPortalExceptionDelegate
	{
		public void initialize();
		
		public Throwable exceptionThrown(String message, Throwable target, PortalException pe);
	}
	
	/**
	 * Only logs whether the delegate system property is set; this block neither loads a class nor
	 * assigns s_portalExceptionDelegate.
	 */
	static
	{
		String exceptionDelegateClassName = System.getProperty(EXCEPTION_DELEGATE_CLASS_NAME);
		if ( StringTools.isEmpty(exceptionDelegateClassName) )
		{
			logger.info("No registered exception delegate");
		}
		else
		{
			logger.warn("Portal Exception Delegate: " + exceptionDelegateClassName);
		}
	}
	
	public PortalException( Throwable target )
	{
		this( target, false );
		// Copies the expected flag from the unwrapped target when that target is a
		// PortalException, replacing the false passed on above.
		checkExpected( target );
	}
	
	public PortalException( Throwable target, boolean isExpected )
	{
		// Uses the generic kernel message key; for a non-null target, the arguments are then set
		// to the target's class name and message.
		this(target, Kernel.class, "POP.001.0002");
		
		m_isExpected = isExpected;
		
		if ( m_target != null )
		{
			// Prefers the servlet or JSP root cause and falls back to the stored target, for
			// example when a ServletException has no root cause and getTargetException returns
			// null.
			Throwable targetException = getTargetException();
			targetException = (targetException == null ? m_target : targetException);
			
			String message = null;
			// If reading the message fails, both stack traces are logged and the message argument
			// stays null instead of aborting construction.
			try {
				message = targetException.getLocalizedMessage();
			    } catch (Exception e) {
				java.io.StringWriter sw = new java.io.StringWriter();
				targetException.printStackTrace(new java.io.PrintWriter(sw));
				logger.error("Error while retrieving localized message...", e);
				logger.error("Original Stack Trace: " + sw.getBuffer());
				
			}			
			// For example, an IOException with message "disk full" gives the arguments
			// java.io.IOException and "disk full".
			m_messageArgs = new Object[] { targetException.getClass().getName(), message };
		}
	}
	
	public PortalException( Class <? extends ResourceBundle> resourceBundleClass, 
			final String messageKey )
	{
		this( null, resourceBundleClass, messageKey, null );
	}

	public PortalException( Class <? extends ResourceBundle> resourceBundleClass, 
			final String messageKey, final Object[] messageArgs )
	{
		this( null, resourceBundleClass, messageKey, messageArgs );
	}
	
	public PortalException( Throwable target, 
							Class <? extends ResourceBundle> resourceBundleClass, 
							final String messageKey )
	{
		this( target, resourceBundleClass, messageKey, null );
	}
	
	public PortalException( Throwable target, 
							Class <? extends ResourceBundle> resourceBundleClass, 
							final String messageKey, 
							final Object[] messageArgs )
	{
		m_target = target;
		m_resBundleClass = resourceBundleClass;
		m_messageKey = messageKey;
		m_messageArgs = messageArgs;
		
		m_isLocalizable = true;
		// When a delegate is present, its return value becomes the target and can differ from the
		// one passed in.
		if ( s_portalExceptionDelegate != null )
			m_target = s_portalExceptionDelegate.exceptionThrown(messageKey, target, this);
		
		initDetailsMessage();
	}
	
	@Deprecated
	public PortalException( String message )
	{
		this( message, null, false );
	}

	@Deprecated
	public PortalException( String message, Throwable target )
	{
		this( message, target, false );
		checkExpected( target );
	}

	@Deprecated
	public PortalException( String message, boolean isExpected )
	{
		this( message, null, isExpected );
	}
	
	@Deprecated
	public PortalException( String message, Throwable target, boolean isExpected )
	{
		// The message is kept in Throwable, so without a target getMessage falls back to
		// super.getMessage.
		super( message );
		
		m_target = target;
		m_isExpected = isExpected;
		if ( s_portalExceptionDelegate != null )
			m_target = s_portalExceptionDelegate.exceptionThrown(message, target, this);
		
		initDetailsMessage();
	}

	//--- Public Method Section
	//*******************************************************************************
	public Throwable getTargetException()
	{
		// get root cause of nested exception if served up from servlets 
		Throwable target = m_target;
		Throwable rootCause;
		// Walks down ServletException and JspException root causes until another type or null is
		// reached; a wrapper whose root cause is itself stops the walk.
		while ((target !=null) && ((target instanceof ServletException) || (target instanceof JspException))) {
		    rootCause = null;
		    if (target instanceof ServletException) {
		    	rootCause = ((ServletException)target).getRootCause();
		    } else {
		    	rootCause = ((JspException)target).getRootCause();
		    }
		    if (rootCause == target)
		    {
		    	// looks like we are circular, bail
		    	break;
		    }
		    else
		    	target = rootCause;
		}
		return target;		    	   
	}
	
	public Throwable getCause()
	{
		// Reports the unwrapped target as the cause.
		return getTargetException();
	}

	public String getMessage()
	{
		if ( !m_ignoreTargetMessage )
		{
			Throwable targetException = getTargetException();
			// A nested IPortalException supplies the message unless setIgnoreTargetMessage(true)
			// was called; the identity check keeps a self-referencing target from recursing.
			if ( targetException != null && (targetException instanceof IPortalException) )
			{
				if ( targetException == this )
					;
				else
					return targetException.getMessage();
			}
		}
		
		// The message info is looked up once and cached, and only when the global provider
		// component is available; otherwise the code falls through.
		if ( m_isLocalizable && (getGlobalProvider() != null) )
		{
			if ( m_messageInfo == null )
				m_messageInfo = getGlobalProvider().getMessageInfo(m_resBundleClass, m_messageKey, m_messageArgs);
			
			return m_messageInfo.getSystemMessage(true);
		}
		
		// Without localization, a nested target's message takes precedence over the string passed
		// to the deprecated constructors.
		return (getTargetException() == null) ? super.getMessage() : getTargetException().getMessage();
	}

	
	public String getMessageKey () {
		return m_messageKey;
	}
	
	
	
	public String getLocalizedMessage()
	{
		if ( !m_ignoreTargetMessage )
		{
			Throwable targetException = getTargetException();
			if ( targetException != null && (targetException instanceof IPortalException) )
			{
				if ( targetException == this )
					;
				else
					return targetException.getLocalizedMessage();
			}
		}

		// Same order as getMessage, but returns localized text; the last fallback is getMessage
		// itself.
		if ( m_isLocalizable && (getGlobalProvider() != null) )
		{
			if ( m_messageInfo == null )
				m_messageInfo = getGlobalProvider().getMessageInfo(m_resBundleClass, m_messageKey, m_messageArgs);
			
			return m_messageInfo.getLocalizedMessage(true);
		}
		
		return getMessage();
	}

	//*******************************************************************************
	public void printStackTrace( PrintWriter s )
	{
		// Prints only the nested target's trace when there is one, so this wrapper's own frames
		// are left out; printFullStackTrace prints both.
		if( null != getTargetException() )
			getTargetException().printStackTrace( s );
		else
			super.printStackTrace( s );
	}

	//*******************************************************************************
	public void printFullStackTrace( PrintWriter s )
	{
		super.printStackTrace( s ); // print this wrapper trace first
		
		System.out.println( "---> Nested exception" );
		if( null != getTargetException() )
		{
			getTargetException().printStackTrace( s );
		}
	}
	
	//*******************************************************************************
	public void printStackTrace( PrintStream s )
	{
		if( null != getTargetException() )
			getTargetException().printStackTrace( s );
		else
			super.printStackTrace( s );
	}

	//*******************************************************************************
	public void printStackTrace()
	{
		if( null != getTargetException() )
			getTargetException().printStackTrace();
		else
			super.printStackTrace();
	}

	//*******************************************************************************
	public void printFullStackTrace()
	{
		super.printStackTrace(); // print this wrapper trace first
		
		System.out.println( "---> Nested exception" );
		if( null != getTargetException() )
			getTargetException().printStackTrace();
	}
	
	//*******************************************************************************
	public void setIgnoreTargetMessage( boolean value )
	{
		m_ignoreTargetMessage = value;
	}
	
	//*******************************************************************************
	public void setExpected(boolean value)
	{
		m_isExpected = value;
	}
	
	public boolean isExpected()
	{
		return m_isExpected;
	}
	
	protected void checkExpected( Throwable thrown )
	{
		// Reads the unwrapped target instead of the argument, so a ServletException wrapping a
		// PortalException still copies the inner exception's flag.
		thrown = getTargetException();
		if ( thrown instanceof PortalException)
			m_isExpected = ((PortalException)thrown).isExpected();
	}
	
	//*******************************************************************************
	public Object getContext()
	{
		return m_context;
	}

	public void setContext( Object context )
	{
		m_context = context;
	}
	
	/**
	 * Gets the detailed error messages including the list of IMessageInfos
	 */
	public List<Object> getErrorList()
	{
		return getErrorList( true );
	}  
	
	/**
	 * Gets the detailed error messages including the list of IMessageInfos
	 */
	public List<Object> getErrorList(boolean localize)
	{
		// With no list attached, an empty immutable list is returned; with localize false, the
		// live shared list itself is returned.
		if (m_errorList == null)
		{
			return Collections.emptyList();
		}
		if (!localize)
		{
			return m_errorList;
		}

		// Produce localized error messages

		List<Object> localizedList = new ArrayList<Object>();
		Iterator<Object> it = m_errorList.iterator();
		while (it.hasNext())
		{
			Object obj = it.next();
			// IMessageInfo entries become their localized text, and String entries from
			// addDetailsMessage pass through unchanged.
			if (obj instanceof IMessageInfo)
			{
				obj = ((IMessageInfo) obj).getLocalizedMessage(true);
			}
			localizedList.add(obj);
		}
		return localizedList;
	}

	/**
	 * Return a PortalException for the POP.001.0001 message
	 */
	public static PortalException notImplemented(String methodName)
	{
		return new PortalException(Kernel.class, "POP.001.0001", new Object[] { methodName });
	}
				
	/**
	 * Adds an optional detail message, usually added to a current exception in a nested block
	 */
	public static void addDetailsMesasge( IMessageInfo messageInfo )
	{
		if ( messageInfo == null )
			return;

		// Creates the thread's list on first use; an entry already present by equals is skipped,
		// so the same info added twice appears once.
		List<Object> list = (List<Object>)getTLS( CURRENT_ERROR_LIST );
		if ( list == null )
		{
			list = new ArrayList<Object>();
			putTLS( CURRENT_ERROR_LIST, list );
		}
		
		if ( !list.contains( messageInfo ) )
			list.add( messageInfo );
	}
	
	/**
	 * Adds an optional detail message, usually added to a current exception in a nested block
	 * @deprecated Creates non-localizable messages... use IMessageInfo
	 */
	@Deprecated
	public static void addDetailsMessage( String msg )
	{
		if ( msg == null )
			return;

		// Same per-thread list and duplicate check as addDetailsMesasge, but stores a plain string
		// that is never localized.
		List<Object> list = (List<Object>)getTLS( CURRENT_ERROR_LIST );
		if ( list == null )
		{
			list = new ArrayList<Object>();
			putTLS( CURRENT_ERROR_LIST, list );
		}
		
		if ( !list.contains( msg ) )
			list.add( msg );
	}
	
	public static void reset()
	{
		// Clears the list in place without removing it, so exceptions built earlier on this thread
		// that hold this list also lose their entries.
		List<Object> list = (List<Object>)getTLS( CURRENT_ERROR_LIST );
		if ( list != null )
		{
			list.clear();
		}
	}
	
	@Deprecated
	protected PortalException()
	{
		initDetailsMessage();
	}
	
	protected void initDetailsMessage()
	{
		// Stores a reference, not a copy. If this thread has no list yet, the field stays null and
		// later adds go unseen; if a list exists, later adds on this thread appear here.
		m_errorList = (List<Object>)getTLS( CURRENT_ERROR_LIST );
	}
	
	protected IGlobalProvider getGlobalProvider()
	{
		return PortalSystem.getComponentProvider( IGlobalProvider.class );
	}
	
	public static PortalException reuseOrWrapException( Throwable t )
	{
		// Returns a PortalException argument unchanged; any other throwable, including null, is
		// wrapped, and wrapping null gives an exception with no target and key POP.001.0002.
		return (t instanceof PortalException) ? (PortalException)t : new PortalException( t );
	}
	
	public static void putTLS( Object key, Object value )
	{
		getThreadMap().put(key, value);
	}
	
	public static Object getTLS( Object key )
	{
		return getThreadMap().get(key);
	}
	
	public static void removeTLS( Object key )
	{
		getThreadMap().remove(key);
	}
	
	/**
	 * Each thread gets its own HashMap on first access, so a value put by one thread is not
	 * visible to another.
	 */
	private static Map<Object, Object> getThreadMap()
	{
		if( threadLocalMap == null )
			threadLocalMap = new ThreadLocal<Map<Object, Object>>();
		
		Map<Object, Object> result = threadLocalMap.get();
		if( result == null )
		{
			result = new HashMap<Object, Object>();
			threadLocalMap.set( result );
		}
		return result;
	}
	
}
