package com.talrero.rtl.script.jsp.runtime;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * JSP content renderer.
 */
public interface IDCJspRenderer
{
	/** Key of renderer in GLB */
	public static final String KEY = "__renderer";

	/**
	 * Renders the content of the specified script.
	 * @param request http request
	 * @param response http response
	 * @param script the identifier of the script,also the source of the script
	 * @param vars the GLB containing values used in rendering
	 * @param out the original writer
	 * @throws Exception
	 */
	public void render(HttpServletRequest request,
	HttpServletResponse response,
	String script,
	Map<String, ?> vars,
	JspWriter out )
	throws Exception;
}
