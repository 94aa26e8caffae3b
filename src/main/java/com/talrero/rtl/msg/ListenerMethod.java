/*
 * Adapts any object's public method that takes the same parameters as MessageListener.onMessage
 * into a MessageListener, calling that method by reflection.
 */
package com.talrero.rtl.msg;

import java.lang.reflect.Method;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ListenerMethod implements MessageListener
{
	protected static Class<?> s_onMessageParams[] = null;

	Object m_object = null;
	Method m_method = null;

	/**
	 * Reads the parameter types of onMessage once, when the class loads, so each constructor call
	 * can look up a matching method by name.
	 */
	static
	{//Get parameters of onMessage() method
		Method methods[] = MessageListener.class.getMethods();
		for(int i=0;i<methods.length;i++)
		{
			if(methods[i].getName().equals("onMessage"))
			{
				s_onMessageParams = methods[i].getParameterTypes();
				break;
			}
		}
	}

	public ListenerMethod(Object object, String methodName) throws NoSuchMethodException
	{
		m_object = object;
		// getMethod finds only public methods, inherited ones included, and throws
		// NoSuchMethodException when none matches.
		m_method = object.getClass().getMethod(methodName, s_onMessageParams);
	}

	public void onMessage(Message msg)
	{
		try{
			Object params[] = new Object[1];
			params[0] = msg;
			// Any exception from the target, including InvocationTargetException, is caught and
			// reported on standard error.
			m_method.invoke(m_object, params);
		} catch(Exception e) { e.printStackTrace(); };
	}
}
