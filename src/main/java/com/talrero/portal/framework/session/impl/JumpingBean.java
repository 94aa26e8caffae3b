package com.talrero.portal.framework.session.impl;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.rtl.servlet.session.IStateAwareSessionAttribute;
import com.talrero.rtl.util.ObjectUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-context queue of URLs to jump to, consumed in order.
 */
public class JumpingBean implements IStateAwareSessionAttribute
{
	private static Logger logger = LoggerFactory.getLogger(JumpingBean.class);
	public static final String PROPERTY_JUMP_URL = "jumpUrl";
	public static final String CLASS_KEY = "framework.session.JumpingBean.class";
	public static final String KEY = "jumpingbean";

	protected static Class<?> m_class = null;

	/**
	 * Returns the jumping bean of this context, creating it if missing.
	 * Returns <code>null</code> if the bean cannot be instantiated.
	 */
	public static JumpingBean getBean(IContext context)
	{
		JumpingBean bean = (JumpingBean) context.getAttribute(KEY, IContext.SCOPE_SESSION);
		if (bean == null)
		{
			try
			{
				if (m_class == null)
				{
					// The implementation class can be replaced through a system property and is
					// resolved once, then reused.
					String className = System.getProperty(CLASS_KEY, JumpingBean.class.getName());
					m_class = ObjectUtil.getClassLoader().loadClass(className);
				}
				// The class must have a no-arg constructor and extend JumpingBean, or the catch
				// below logs and null is returned.
				bean = (JumpingBean) m_class.newInstance();
				context.setAttribute(KEY, bean, IContext.SCOPE_SESSION);
			}
			catch (Exception e)
			{
				if (logger.isErrorEnabled())
					logger.error("cannot instantiate jumping bean", e);
			}
		}
		return bean;
	}

	/**
	 * jump urls
	 */
	protected List<String> m_jump = null;

	/**
	 * Returns <code>true</code> if more jump urls do exist; else
	 * <code>false</code>.
	 */
	public boolean hasNext()
	{
		return ((m_jump != null) && (!m_jump.isEmpty()));
	}

	/**
	 * Pop next jump url.
	 */
	public String popNext()
	{
		String url = null;
		if (hasNext())
			url = m_jump.remove(0);
		return url;
	}

	/**
	 * Returns the last jump url and clears the list.
	 */
	public String popLast()
	{
		String url = null;
		if (hasNext())
		{
			// Only the last URL is returned and the earlier ones are discarded.
			int last_index = m_jump.size() - 1;
			url = m_jump.get(last_index);
			m_jump.clear();
		}
		return url;
	}

	/**
	 * Appends jump url(s) at end of jump url list.
	 */
	public void addJumpUrl(String urls)
	{
		if ((urls == null) || (urls.length() < 1))
			return;

		if (m_jump == null)
			m_jump = new LinkedList<String>();

		// Comma and space both act as separators, so "a, b" yields two URLs and empty tokens are
		// skipped.
		StringTokenizer tokens = new StringTokenizer(urls, ", ");
		while (tokens.hasMoreElements())
		{
			String token = tokens.nextToken();
			m_jump.add(token);
		}
	}
	
	/**
	 * Pushes jump url(s) at the beginning of jump url list.
	 */
	public void pushJumpUrl(String urls)
	{
		if ((urls == null) || (urls.length() < 1))
			return;

		if (m_jump == null)
			m_jump = new LinkedList<String>();

		int count = 0;
		StringTokenizer tokens = new StringTokenizer(urls, ", ");
		while (tokens.hasMoreElements())
		{
			String token = tokens.nextToken();
			// A growing insert index keeps the pushed URLs in their given order, e.g. pushing
			// "a,b" onto [c] gives [a, b, c].
			m_jump.add(count++, token);
		}
	}

	/**
	 * Sets the jump url(s) list.
	 */
	public void setJumpUrl(String urls)
	{
		// Empty or null input leaves the current list unchanged rather than clearing it.
		if ((urls == null) || (urls.length() < 1))
				return;
			
		if (m_jump != null)
			m_jump.clear();

		addJumpUrl(urls);
	}
	
	/**
	 * Sets properties.
	 */  
	public void setProperties(Map<String, ?> properties)
	{
		// The value must be a String or null, or the cast throws ClassCastException.
		setJumpUrl((String) properties.get(PROPERTY_JUMP_URL));
	}

	/**
	 * Clear this jumping bean.
	 */
	public void clear()
	{
		if (m_jump != null)
		{
			m_jump.clear();
			m_jump = null;
		}
	}

	/**
	 * Returns a string representation of this jump stack.
	 */
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer(512);

		buf.append("JumpingBean");
		if (m_jump != null)
			buf.append(m_jump.toString());
		else
			buf.append("[]");
		return buf.toString();
	}

	@Override
	public String getSessionState()
	{
		return null;
	}
}
