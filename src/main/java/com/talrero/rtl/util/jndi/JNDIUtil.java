package com.talrero.rtl.util.jndi;

import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Various JNDI utilities.
 */
public class JNDIUtil
	{
	/**
	 * Makes sure that domain name described by {@code name}
	 * exists under given context.
	 * {@code name} uses {@code /}, {@code .} and {@code \} as
	 * component delimeters, for example: {@code portal/index.html}.
	 *
	 * @param context context
	 *
	 * @param name name
	 *
	 * @exception NamingException NamingException
	 */
	public static void buildPath (Context context, String name) throws NamingException
		{
		Context initial = context;
		StringTokenizer toker = new StringTokenizer (name, "/\\.");
		while (toker.hasMoreElements())
			{
			String subName = toker.nextToken();
			// The last token is never created, so "portal/index.html" builds only "portal" and
			// "index", leaving "html" to the caller.
			if (!toker.hasMoreElements()) break;
			Context subContext = getSubcontext (context, subName);
			if (subContext == null)
				{
				try
					{
					subContext = context.createSubcontext (subName);
					}
				catch (Exception ex)
					{
					// Only contexts opened here are closed; the caller's context is left open, and
					// a failed create stops silently.
					if (context != initial) context.close();
					return;
					}
				}
			if (context != initial) context.close();
			context = subContext;
			}
		}

	/**
	 * Returns subcontext with given name, or {@code null}
	 * if subcontext does not exist.
	 *
	 * @param context context
	 *
	 * @param name name
	 *
	 * @return subcontext
	 */
	public static Context getSubcontext (Context context, String name)
		{
		try
			{
			// Any lookup failure, including a bound non-context object, is reported as null so the
			// caller tries to create it.
			return (Context)context.lookup (name);
			}
		catch (Exception e)
			{
			//	IGNORE
			}
		return null;
		}
	}
