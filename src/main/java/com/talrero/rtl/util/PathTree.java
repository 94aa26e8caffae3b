package com.talrero.rtl.util;

import com.talrero.caf.common.StringTools;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree of URL that have already been loaded.
 *
 */
public class PathTree implements Serializable {
	
	private static final long serialVersionUID = 6636061539866770206L;
	
	/**
	 * Logs under the ObjectUtil category, not PathTree.
	 */
	private static Logger logger = LoggerFactory.getLogger(ObjectUtil.class);
	
	/** URL time stamp missing. */
	public static final long URL_TIME_NONE		= -1;
	
	/** Hold URL times. */
	protected HashMap<String, UrlTime> m_urlTimes		= null;
	
	/** Constructor. */
	public PathTree()
	{
		
	}
	
	/** Dump entire tree of information. */
	public void dumpTree()
	{
		// Bail if debug levels are not enabled.
		if (logger.isDebugEnabled() == false)
		{
			return;
		}
		
		if (m_urlTimes != null)
		{
			if(logger.isDebugEnabled())
				logger.debug("PathTree -> loaded URL times {}", StringTools.toString(m_urlTimes));
		}
		else
		{
			logger.debug("PathTree -> no URL times loaded");
		}
	}
	
	/** No-op; registered URL times are kept. */
	public void clear()
	{
	}
	
	/** Retrieve the repository of URLs that have been loaded. */
	public HashMap<String, UrlTime> getUrlTimes()
	{
		// Created lazily with an initial capacity of 30; stays null until first use.
		if (m_urlTimes == null)
		{
			m_urlTimes = new HashMap<String, UrlTime>(30);
		}
		return m_urlTimes;
	}
	
	/** Register time stamp for the specified URL. */
	public void registerUrlTime(String url, long urlTimeStamp)
	{
		// Entries are keyed by URL string. Registering the same URL again updates its time in
		// place.
		UrlTime urlTime = getUrlTimes().get(url);
		if (urlTime == null)
		{
			urlTime = new UrlTime(url, urlTimeStamp);
			getUrlTimes().put(url, urlTime);
		}
		else
		{
			urlTime.setTime(urlTimeStamp);
		}
	}
	
	/** Retrieve the time stamp for the specified URL. */
	public long getUrlTime(String url)
	{
		UrlTime urlTime = getUrlTimes().get(url);
		if (urlTime != null)
		{
			return urlTime.getTime();
		}
		// An unknown URL yields URL_TIME_NONE (-1).
		return URL_TIME_NONE;
	}
	
	/** Inner class to cache URL time stamps. */
	protected static class UrlTime implements Serializable
	{
		
		private static final long serialVersionUID = 2723337494483201860L;
		
		protected String m_url		= null;
		
		protected long m_urlTime		= URL_TIME_NONE;
		
		protected UrlTime(String url, long urlTime)
		{
			this.m_url = url;
			this.m_urlTime = urlTime;
		}
		
		@Override
		protected void finalize()
		throws Throwable
		{
			m_url = null;
			super.finalize();
		}
		
		@Override
		public String toString()
		{
			return "(" + m_url + ", " + new Date(m_urlTime) + ")";
		}
		
		@Override
		public boolean equals(Object instance)
		{
			if (instance instanceof UrlTime == false)
			{
				return false;
			}
			
			UrlTime checkUrl = (UrlTime) instance;
			// Equality uses the URL only and ignores the time. A null m_url throws here.
			return m_url.equals(checkUrl.getUrl());
		}
		
		protected void setTime(long urlTime)
		{
			this.m_urlTime = urlTime;
		}
		
		protected long getTime()
		{
			return m_urlTime;
		}
		
		protected String getUrl()
		{
			return m_url;
		}
		
	}
	
}
