/*
 * Makes page contexts, tags, JSP writers and body contents fresh on every acquire, by loading a
 * class by name through ObjectUtil and calling its no-argument constructor, then initializing the
 * object where its type allows. Nothing is kept for reuse. Releasing a page context or tag only
 * calls its release method, and the writer, body content and releaseTags methods do nothing. Any
 * reflection or initialization failure is wrapped in a JspException.
 */
package com.talrero.rtl.script.jsp.runtime;

import com.talrero.rtl.script.jsp.DCJspWriter;
import com.talrero.rtl.script.jsp.DCPageContext;
import com.talrero.rtl.script.jsp.tagext.DCBodyContent;
import com.talrero.rtl.util.ObjectUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;

/**
 * Creates page contexts, tags, writers and body contents by class name.
 */
public class DCTagPoolBoy implements IDCTagPoolBoy
{
	/**
	 * Held as class names and resolved on each acquire, so assigning another name swaps the
	 * implementation; the class needs an accessible no-argument constructor and must be a
	 * PageContext.
	 */
	protected String m_pageContextClass = DCPageContext.class.getName();

	protected String m_jspWriterClass = DCJspWriter.class.getName();

	protected String m_bodyContentClass = DCBodyContent.class.getName();

	/**
	 * Does nothing.
	 * @param config
	 */
	public void initialize(Map<String, ?> config) {
	}

	/**
	 * Does nothing.
	 */
	public void uninitialize()
	{}

	/**
	 * Acquires an PageContext.
	 */
	public PageContext acquirePageContext( Servlet servlet,
	HttpServletRequest request,
	HttpServletResponse response,
	String errorPageURL,
	boolean needsSession,
	int bufferSize,
	boolean autoFlush )
	throws JspException
	{
		PageContext context = null;

		try
		{
			context = (PageContext) ObjectUtil.getClass(m_pageContextClass).newInstance();
		}
		catch (Exception e) {
			throw new JspException(e);
		}

		try
		{
			// The IOException from initialize is wrapped separately, so callers see JspException
			// for both creation and setup.
			context.initialize(servlet,
			request,
			response,
			errorPageURL,
			needsSession,
			bufferSize,
			autoFlush);
		}
		catch (IOException ioe) {
			throw new JspException(ioe);
		}

		return context;
	}

	/**
	 * Returns an PageContext acquired via acquirePageContext.
	 */
	public void releasePageContext(PageContext context)
	throws JspException
	{
		// The context is released, not stored; the next acquire builds a new one.
		context.release();
	}

	/**
	 * Acquires an tag instance by class name.
	 */
	public Tag acquireTag(PageContext context, String tagClass)
	throws JspException
	{
		Tag tag = null;

		try
		{
			// A new tag is created per call and the context is not used; a class that is not a Tag
			// fails the cast and surfaces as JspException.
			tag = (Tag) ObjectUtil.getClass(tagClass).newInstance();
		}
		catch (Exception e) {
			throw new JspException(e);
		}

		return tag;
	}

	/**
	 * Releases a tag acquired by acquireTag.
	 */
	public void releaseTag(PageContext context, Tag tag)
	throws JspException
	{
		tag.release();
	}

	/* (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.runtime.IDCTagPoolBoy#releaseTags(javax.servlet.jsp.PageContext)
	 */
	public void releaseTags(PageContext context)
	throws JspException
	{
		// do nothing
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.runtime.IDCTagPoolBoy#acquireWriter(java.io.Writer, int)
	 */
	public JspWriter acquireWriter(Writer parent, int bufferSize)
	throws JspException
	{
		JspWriter writer = null;

		try
		{
			writer = (JspWriter) ObjectUtil.getClass(m_jspWriterClass).newInstance();
			// Only a DCJspWriter is given the parent writer, the buffer size and the true flag; an
			// instance of another configured class is returned without that setup.
			if ( writer instanceof DCJspWriter ) {
				((DCJspWriter)writer).initialize(parent, bufferSize, true);
			}
		}
		catch (Exception e) {
			throw new JspException(e);
		}

		return writer;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.runtime.IDCTagPoolBoy#releaseWriter(javax.servlet.jsp.JspWriter)
	 */
	public void releaseWriter(JspWriter writer)
	throws JspException
	{}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.runtime.IDCTagPoolBoy#acquireBodyContent(javax.servlet.jsp.JspWriter, int)
	 */
	public BodyContent acquireBodyContent(JspWriter writer, int bufferSize)
	throws JspException
	{
		try
		{
			BodyContent body = (BodyContent) ObjectUtil.getClass(m_bodyContentClass).newInstance();
			// As with the writer, only a DCBodyContent is initialized with the enclosing writer
			// and buffer size.
			if ( body instanceof DCBodyContent ) {
				DCBodyContent dcBody = (DCBodyContent) body;
				dcBody.initialize(writer, bufferSize);
			}

			return body;
		}
		catch (Exception e) {
			throw new JspException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.runtime.IDCTagPoolBoy#releaseBodyContent(javax.servlet.jsp.tagext.BodyContent)
	 */
	public void releaseBodyContent(BodyContent bodyContent)
	throws JspException
	{}

}
