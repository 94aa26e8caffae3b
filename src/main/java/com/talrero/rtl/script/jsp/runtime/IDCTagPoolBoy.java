package com.talrero.rtl.script.jsp.runtime;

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
 * Creates and releases page contexts, tags, writers and body contents for rendering; every acquire
 * is expected to be paired with the matching release.
 */
public interface IDCTagPoolBoy
{
	/** Key of taglib factory in GLB */
	public static final String KEY = "__pool__boy";

	/**
	 * Initializes this instance.
	 * @param config initialization params
	 */
	public abstract void initialize(Map<String, ?> config);

	/**
	 * Uninitialize this instance.
	 */
	public abstract void uninitialize();

	/**
	 * Acquires a PageContext.
	 */
	public abstract PageContext acquirePageContext( Servlet servlet,
	HttpServletRequest request,
	HttpServletResponse response,
	String errorPageURL,
	boolean needsSession,
	int bufferSize,
	boolean autoFlush )
	throws JspException;

	/**
	 * Returns an PageContext acquired via acquirePageContext.
	 */
	public abstract void releasePageContext(PageContext context)
	throws JspException;

	/**
	 * Acquires an tag instance by class name.
	 */
	public abstract Tag acquireTag(PageContext context, String tagClass)
	throws JspException;

	/**
	 * Releases a tag acquired by acquireTag.
	 */
	public abstract void releaseTag(PageContext context, Tag tag)
	throws JspException;

	/**
	 * Release all borrowed tags.
	 * @param context page context
	 * @throws JspException on release errors.
	 */
	public abstract void releaseTags(PageContext context)
	throws JspException;

	/**
	 * Acquires an JspWriter.
	 * @param parent the underlying writer
	 * @param bufferSize size of the buffer
	 * @throws JspException on initializing writer.
	 */
	public abstract JspWriter acquireWriter(Writer parent, int bufferSize)
	throws JspException;

	/**
	 * Release a writer.
	 * @param writer the JspWriter instance to be released.
	 * @throws JspException
	 */
	public abstract void releaseWriter(JspWriter writer)
	throws JspException;

	/**
	 * Acquires a body content that buffers output on top of the given enclosing writer.
	 */
	public abstract BodyContent acquireBodyContent(JspWriter writer, int bufferSize)
	throws JspException;

	/**
	 * Release a body.
	 * @param bodyContent
	 */
	public abstract void releaseBodyContent(BodyContent bodyContent)
	throws JspException;
}
