/*
 * Classifies a browser from its User-Agent header into a type name, a client OS name and a map of
 * boolean flags, and keeps one such bean per session. getBean fetches the bean from the session
 * scope of the request's context or creates it there. setUserAgent stores the agent and runs
 * calcType, which either reuses a flag map from a static cache keyed by agent string or builds a
 * new one from resetTypeMap defaults plus substring checks. isType answers flag queries from that
 * map, and getSessionState reports the type name.
 */
package com.talrero.portal.framework.session.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.rtl.servlet.session.IStateAwareSessionAttribute;
import com.talrero.rtl.util.ObjectUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserBean implements Serializable, IStateAwareSessionAttribute, IBrowserBean
{
	private static final long serialVersionUID = -4025174742349002657L;

	/**
	 * Shared Boolean values that every type map holds as flags; isType unboxes them.
	 */
	static protected final Boolean t = new Boolean(true);
	static protected final Boolean f = new Boolean(false);

	/**
	 * Cache of type maps by user agent.
	 */
	static protected Map<String,Map<String,Object>> s_typeMaps =
		Collections.synchronizedMap(new WeakHashMap<String,Map<String,Object>>());

	protected String agent = null;

	/**
	 * Stays "other" when no browser rule matches; calcType overwrites it from the cache or from
	 * detection.
	 */
	protected String type = "other";

	protected String clientOS = "other";

	/**
	 * Flag map for the current agent; after calcType it can be the very instance stored in
	 * s_typeMaps, shared with other beans whose agent is equal.
	 */
	protected Map<String,Object> typeMap = null;

	@Override
	public void setUserAgent(String agent)
	{
		this.agent = agent;
		// calcType reads the agent field, so the field must be set before the call.
		calcType();
	}

	@Override
	public boolean isType(String type)
	{
		// A key the map lacks yields null and is treated the same as an explicit false flag.
		Boolean result = (Boolean) typeMap.get(type);
		if (result != null)
			return result.booleanValue();
		return false;
	}

	/**
	 * @return String
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @param type
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @return String
	 */
	public String getClientOS()
	{
		return clientOS;
	}

	/**
	 * @param clientOs
	 */
	public void setClientOS(String clientOs)
	{
		clientOS = clientOs;
	}

	/**
	 * Determines browser type and client OS from the user agent.
	 */
	protected void calcType()
	{
		if (typeMap != null)
			typeMap.clear();
		// On a cache hit, the stored map already carries the earlier result under "specific type"
		// and "specific os", so detection is skipped.
		typeMap = s_typeMaps.get(agent);
		if (typeMap != null)
		{
			type = (String) typeMap.get("specific type");
			clientOS = (String) typeMap.get("specific os");
		}
		else
		{
			type = "other";
			typeMap = new HashMap<String,Object>();
			// On a miss, start from defaults: "other" is true and the other listed flags are
			// false; the matching branches below set some of them true.
			resetTypeMap();

			/*
			 * check for the OS
			 */
			if (agent != null)
			{
				boolean isSun = agent.indexOf("SunOS") != -1;
				boolean isAix  = agent.indexOf("AIX") != -1;
				boolean isLinux  = agent.indexOf("inux") != -1;
				// X11, SunOS, AIX or "inux" mark Unix. This test runs before Win and Mac, so an
				// agent containing both X11 and Win gets clientOS "unix".
				boolean isUnix  = (agent.indexOf("X11") != -1 || isSun || isAix  || isLinux);
				if (isUnix)
				{
					typeMap.put("unix", BrowserBean.t);
					clientOS = "unix";
				}
				else if (agent.indexOf("Win") != -1)
				{
					typeMap.put("win", BrowserBean.t);
					clientOS = "win";
				}
				else if (agent.indexOf("Mac") != -1)
				{
					typeMap.put("mac", BrowserBean.t);
					clientOS = "mac";
				}

				/*
				 * check for IE
				 */
				int index = agent.indexOf("MSIE");
				if (index != -1)
				{
					// The characters five and seven places past "MSIE" are read as the major and
					// minor digits. For "MSIE 5.5; Windows NT", major is '5' and minor is '5',
					// which selects the ie55 branch and type "ie55win".
					int major = agent.charAt(index + 5);
					int minor = agent.charAt(index + 7);
					typeMap.put("ie", BrowserBean.t);
					// '5' + 2 is the character code of '7', and '5' + 1 below is '6', so these
					// compare major against the digits 7 and 6.
					if (major == '5' + 2)
					{
						typeMap.put("other", BrowserBean.f);
						typeMap.put("ie7", BrowserBean.t);
						// Inside each browser branch, Win is tested before Mac and Unix. The type
						// suffix can therefore differ from clientOS when an agent names several
						// platforms.
						if (agent.indexOf("Win") != -1)
						{
							type = "ie7win";
							typeMap.put("ie7win", BrowserBean.t);
						}
						else if (agent.indexOf("Mac") != -1)
						{
							type = "ie7mac";
							typeMap.put("ie7mac", BrowserBean.t);
						}
						else if (isUnix)
						{
							type = "ie7unix";
							typeMap.put("ie7unix", BrowserBean.t);
						}
						else
						{
							type = "ie7";
						}
					}
					else if (major == '5' + 1)
					{
						typeMap.put("other", BrowserBean.f);
						typeMap.put("ie6", BrowserBean.t);
						if (agent.indexOf("Win") != -1)
						{
							type = "ie6win";
							typeMap.put("ie6win", BrowserBean.t);
						}
						else if (agent.indexOf("Mac") != -1)
						{
							type = "ie6mac";
							typeMap.put("ie6mac", BrowserBean.t);
						}
						else if (isUnix)
						{
							type = "ie6unix";
							typeMap.put("ie6unix", BrowserBean.t);
						}
						else
						{
							type = "ie6";
						}
					}
					else if (major == '5' && minor == '5')
					{
						typeMap.put("other", BrowserBean.f);
						typeMap.put("ie55", BrowserBean.t);
						if (agent.indexOf("Win") != -1)
						{
							type = "ie55win";
							typeMap.put("ie55win", BrowserBean.t);
						}
						else if (agent.indexOf("Mac") != -1)
						{
							type = "ie55mac";
							typeMap.put("ie55mac", BrowserBean.t);
						}
						else if (isUnix)
						{
							type = "ie55unix";
							typeMap.put("ie55unix", BrowserBean.t);
						}
						else
						{
							type = "ie55";
						}
					}
					else if (major == '5')
					{
						typeMap.put("other", BrowserBean.f);
						typeMap.put("ie5", BrowserBean.t);
						if (agent.indexOf("Win") != -1)
						{
							type = "ie5win";
							typeMap.put("ie5win", BrowserBean.t);
						}
						else if (agent.indexOf("Mac") != -1)
						{
							type = "ie5mac";
							typeMap.put("ie5mac", BrowserBean.t);
						}
						else if (isUnix)
						{
							type = "ie5unix";
							typeMap.put("ie5unix", BrowserBean.t);
						}
						else
						{
							type = "ie5";
						}
					}
					else if (major == '4')
					{
						typeMap.put("other", BrowserBean.f);
						typeMap.put("ie4", BrowserBean.t);
						if (agent.indexOf("Win") != -1)
						{
							type = "ie4win";
							typeMap.put("ie4win", BrowserBean.t);
						}
						else if (agent.indexOf("Mac") != -1)
						{
							type = "ie4mac";
							typeMap.put("ie4mac", BrowserBean.t);
						}
						else if (isUnix)
						{
							type = "ie4unix";
							typeMap.put("ie4unix", BrowserBean.t);
						}
						else
						{
							type = "ie4";
						}
					}
				}
				/*
				 * check for netscape
				 */
				else if (agent.indexOf("Gecko") != -1)
				{
					/*
					 * starting with Netscape 6, both Netscape and Mozilla use the same
					 * user-agent id
					 */
					typeMap.put("other", BrowserBean.f);
					// Any Gecko agent is flagged ns and ns6, whatever its version number.
					typeMap.put("ns", BrowserBean.t);
					typeMap.put("ns6", BrowserBean.t);
					if (agent.indexOf("Win") != -1)
					{
						type = "ns6win";
						typeMap.put("ns6win", BrowserBean.t);
					}
					else if (agent.indexOf("Mac") != -1)
					{
						type = "ns6mac";
						typeMap.put("ns6mac", BrowserBean.t);
					}
					else if (isUnix)
					{
						type = "ns6unix";
						typeMap.put("ns6unix", BrowserBean.t);
					}
					else
					{
						type = "ns6";
					}
				}
				/*
				 * netscape 4
				 */
				else if (agent.indexOf("Nav") != -1 ||
					agent.indexOf("Mozilla/4.6") != -1 ||
					agent.indexOf("Mozilla/4.7") != -1)
				{
					// This branch is reached only when neither MSIE nor Gecko appeared in the
					// agent.
					typeMap.put("other", BrowserBean.f);
					typeMap.put("ns", BrowserBean.t);
					typeMap.put("ns4", BrowserBean.t);
					if (agent.indexOf("Win") != -1)
					{
						type = "ns4win";
						typeMap.put("ns4win", BrowserBean.t);
					}
					else if (agent.indexOf("Mac") != -1)
					{
						type = "ns4mac";
						typeMap.put("ns4mac", BrowserBean.t);
					}
					else if (isUnix)
					{
						type = "ns4unix";
						typeMap.put("ns4unix", BrowserBean.t);
					}
					else
					{
						type = "ns4";
					}
				}

				/*
				 * put the result and add it to the cache
				 */
				typeMap.put("specific type", type);
				// The results are written into the map itself so that a later cache hit can
				// restore type and clientOS from it. Caching happens only for a non-null agent.
				typeMap.put("specific os", clientOS);
				s_typeMaps.put(agent, typeMap);
			}
		}
	}

	/**
	 * Sets all known type flags to their defaults.
	 */
	protected void resetTypeMap()
	{
		typeMap.put("other", BrowserBean.t);
		typeMap.put("ie", BrowserBean.f);
		typeMap.put("ns", BrowserBean.f);
		typeMap.put("ie4", BrowserBean.f);
		typeMap.put("ie5", BrowserBean.f);
		typeMap.put("ie55", BrowserBean.f);
		typeMap.put("ns4", BrowserBean.f);
		typeMap.put("ns6", BrowserBean.f);
		typeMap.put("ie4win", BrowserBean.f);
		typeMap.put("ie5win", BrowserBean.f);
		typeMap.put("ie55win", BrowserBean.f);
		typeMap.put("ie4mac", BrowserBean.f);
		typeMap.put("ie5mac", BrowserBean.f);
		typeMap.put("ie55mac", BrowserBean.f);
		typeMap.put("ns4win", BrowserBean.f);
		typeMap.put("ns6win", BrowserBean.f);
		typeMap.put("ns4mac", BrowserBean.f);
		typeMap.put("ns6mac", BrowserBean.f);
		typeMap.put("ie4unix", BrowserBean.f);
		typeMap.put("ie5unix", BrowserBean.f);
		typeMap.put("ie55unix", BrowserBean.f);
		typeMap.put("ie6unix", BrowserBean.f);
		typeMap.put("ns4unix", BrowserBean.f);
		typeMap.put("ns6unix", BrowserBean.f);
		typeMap.put("win", BrowserBean.f);
		typeMap.put("mac", BrowserBean.f);
		typeMap.put("unix", BrowserBean.f);
	}

	/**
	 * @param request
	 * @return IBrowserBean
	 */
	public static IBrowserBean getBean(HttpServletRequest request)
	{
		// A null request yields null rather than a bean.
		if (request == null)
			return null;

		/*
		 * acquire the bean
		 */
		IContext context = null;
		try
		{
			context = ContextFactory.acquireContext(request);
		}
		catch (PortalException e)
		{
			Logger logger = LoggerFactory.getLogger(BrowserBean.class);
			logger.warn(e.getMessage(), e);
		}
		// Stored in session scope under "browser", so the header is parsed once per session and
		// later User-Agent values for that session are not consulted.
		IBrowserBean browser = (IBrowserBean) context.getAttribute("browser", IContext.SCOPE_SESSION);
		if (browser == null)
		{
			browser = new BrowserBean();
			browser.setUserAgent(request.getHeader("User-Agent"));
			context.setAttribute("browser", browser, IContext.SCOPE_SESSION);
		}
		return browser;
	}

	/*
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof BrowserBean)
		{
			BrowserBean bean = (BrowserBean) obj;
			// Equality rests only on the agent string, so type or clientOS values changed through
			// the setters do not affect it.
			return ObjectUtil.equal(agent, bean.agent);
		}
		return false;
	}

	@Override
	public String getSessionState()
	{
		// The detected type name, such as "ie6win", is reported as this attribute's session state.
		return type;
	}
}
