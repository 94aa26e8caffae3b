package com.talrero.portal.system.pool.impl;

import com.talrero.portal.system.pool.IPooledObjectManager;
import com.talrero.rtl.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Default pooled object manager implementation.
*
* A pooled object that requires more elaborate paradigms of lifecycle management
* (and surely any managed object should be able to determine its own validity)
* can use the full power of poolable objects by implementing this interface with an actual manager.
*
* Available Configuration Paramters:
*
*	pool.object.class
*
* This is the fully-qualified name of the class to use as a pooled object.
* It must have a public default contructor.
*/
public class DefaultPooledObjectManager<T> implements IPooledObjectManager<T>
{
	public static final String CLASS = "pool.object.class";
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/** class to use when creating new objects */
	protected Class<? extends T> m_class = null;


	/**
	 * Without pool.object.class the error is logged and m_class stays null, so create() later
	 * returns null instead of throwing.
	 */
	public void initialize(Map<String, Object> config) throws Exception
	{
		String cls = (String)config.get(CLASS);

		if(cls !=  null)
		{
			m_class = (Class<? extends T>) ObjectUtil.getClass(cls);
		}
		else
		{
			logger.error("No class defined in the config: " + config, new Exception());
		}
	}

	public void uninitialize()
	{
		m_class = null;
	}

	/**
	 * Null results from create() are still added, so the list always has size elements.
	 */
	public List<T> create(int size)
	{
		List<T> l = new ArrayList<T>(size);
		for (int i = 0; i < size; i++)
		{
			l.add(create());
		}

		return l;
	}

	public T create()
	{
		T o = null;

		if (m_class == null)
		{
			logger.error("failed to create object, class is null");
		}
		else
		{
			try
			{
				// Needs a public no-argument constructor; any failure is logged and null returned.
				o = m_class.newInstance();
			}
			catch (Throwable t)
			{
				logger.error("failed to create " + m_class.getName(), t);
			}
		}

		return o;
	}


	/**
	 * Nothing to free for plain objects; override when objects hold resources.
	 */
	public void destroy(T o)
	{
	}

	/**
	 * Objects never expire under this manager.
	 */
	public boolean isExpired(T o)
	{
		return false;
	}

}
