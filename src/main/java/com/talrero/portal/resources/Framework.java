/*
 * Holds the default-locale strings for the portal framework. These are the POP.007 error codes for
 * rendering, sessions, JSP buffers, responses and portlets, followed by portlet status labels,
 * property-editor messages, category and parameter titles and descriptions, error-page texts, HTTP
 * status reason phrases and update-install log lines. ListResourceBundle calls getContents once on
 * first lookup and serves every later getString from the resulting map, so all these groups share
 * one key space and one bundle instance per locale. Patterns with numbered slots need that many
 * caller-supplied arguments: POP.007.0108 fills five, {0} through {4}.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

/**
 * The class is public and has the implicit no-argument constructor, so ResourceBundle.getBundle
 * can create it for the base name com.talrero.portal.resources.Framework. Locale-specific
 * subclasses, if present, are checked first and fall back to this class. The comments inside the
 * array only group rows visually, so a key's purpose comes from its prefix alone.
 * property-editor.category.<name>.title names a category.
 * base-property-editor.parameter.<name>.title and .description describe one parameter.
 * base-property-editor.parameter.style.choice.<choice>.title labels one CSS class option.
 */
public class Framework extends ListResourceBundle {
    /**
     * Every row must be a two-element key/value pair with neither part null; otherwise building
     * the lookup table throws NullPointerException on the first lookup, which breaks every key in
     * the bundle, not just the bad row. When a key repeats, the later row replaces the earlier one
     * without any warning. Rows that share the same text, such as POP.007.0038 and POP.007.0058,
     * are still distinct keys and do not clash.
     */
    protected Object[][] getContents() {
        // HTTP reason phrases are keyed "http.status." followed by the numeric code, so a caller
        // with status 404 builds "http.status.404" and gets "Not Found". A code with no row here,
        // such as 418 or any 2xx or 3xx status, makes getString throw MissingResourceException
        // unless a more specific locale bundle defines it. The install.fixes keys are numbered 1
        // to 5, and where shown they take the component name as {0}. Key text is case-sensitive,
        // so "POP.007.0001" and "pop.007.0001" are different keys.
        return new Object[][] { 
            { "POP.007.0001", "The method \"{0}\" has not been implemented."},
            { "POP.007.0002", "Error getting directory mechanics: \"{0}\""},
            { "POP.007.0003", "Error rendering layout \"{0}\" due to \"{1}\""},
            { "POP.007.0004", "Illegal State." },
            { "POP.007.0005", "Specified path is not a directory: \"{0}\""},
            { "POP.007.0006", "Requested content was not found: \"{0}\""},
            { "POP.007.0007", "Command not Found: \"{0}\""},
            { "POP.007.0008", "The requested resource is not a webservice: \"{0}\""},
            { "POP.007.0009", "You are not authorized to view the resource." },
            { "POP.007.0010", "This renderer is unable to render: \"{0}\"" },
            { "POP.007.0011", "Unknown response: \"{0}\""},
                    { "POP.007.0012", "Cannot redirect to an invalid data type: \"{0}\""},
                    { "POP.007.0013", "Unable to find adequate authentication information to instantiate an http session"},
                    { "POP.007.0014", "Page needs a session and none is available"},
                    { "POP.007.0015", "Failed to initialize JspWriter"},
                    { "POP.007.0016", "Unable to access SESSION_SCOPE without an HttpSession"},
                    { "POP.007.0017", "Unidentified scope: \"{0}\""},
                    { "POP.007.0018", "Buffer size <= 0: \"{0}\""},
                    { "POP.007.0019", "Illegal to clear() when buffer size == 0"},
                    { "POP.007.0020", "Attempt to clear a buffer that's already been flushed"},
                    { "POP.007.0021", "JSP Buffer overflow"},
                    { "POP.007.0022", "Stream closed"},
                    { "POP.007.0023", "getWriter() has already been called on this response."},
                    { "POP.007.0024", "getOutputStream() has already been called on this response."},
                    { "POP.007.0025", "Response already committed."},
                    { "POP.007.0026", "Response body content already written."},
            { "POP.007.0027", "Internal Error! Portlet Controller Bean is null."},
                { "POP.007.0028", "User not found: \"{0}\""},
            { "POP.007.0029", "No authentication information was found." },
            { "POP.007.0030", "{0} cannot view the content of {1}." },
            { "POP.007.0031", "Source xml document is not available." },
            { "POP.007.0032", "Resource is invalid type." },
            { "POP.007.0033", "No portlet found to render \"{0}\" view." },
			{ "POP.007.0034", "My webMethods Server" }, 
			{ "POP.007.0035", "The value {0} can not be changed" }, 
            { "POP.007.0036", "The store() method can not be called from a render method" }, 
            { "POP.007.0037", "The state of the portlet can not be changed" }, 
            { "POP.007.0038", "The key given is null." },
			{ "POP.007.0039", "Edit Portlet" },
			{ "POP.007.0040", "Help" },
                { "POP.007.0042", "Error setting PortletMode" }, 
                { "POP.007.0043", "Error setting WindowState" }, 
                { "POP.007.0044", "The map given is null" }, 
                { "POP.007.0045", "The map given contains a null key" }, 
                { "POP.007.0046", "The map contains a non String key" }, 
                { "POP.007.0047", "Namespace prefix defined more than once for {0}" }, 
                { "POP.007.0048", "Namespace prefix is not defined for {0} and the prefix id is not a valid thingID" }, 
                { "POP.007.0049", "The portlet mode {0} is not supported for the {1}  markup language." }, 
                { "POP.007.0050", "Output generated because of a destroyed portlet access" }, 
                { "POP.007.0051", "Output generated because of an exception" }, 
                { "POP.007.0052", "sendRedirect was already called" },
                { "POP.007.0053", "The portlet mode is null" },
                { "POP.007.0054", "The window state {0} is not supported by the portlet container" },
                { "POP.007.0055", "The window state is null" },
                { "POP.007.0056", "The portlet mode {0} is not supported by the portlet container" }, 
                { "POP.007.0057", "The map contains a non String[] value" }, 
                { "POP.007.0058", "The key given is null" }, 
                { "POP.007.0059", "The value given is null" }, 
                { "POP.007.0060", " The sendRedirect method can not be invoked after any of the following methods of the ActionResponse interface has been called: setPortletMode, setWindowState, setRenderParameter, setRenderParameters" }, 
                { "POP.007.0061", "A relative or incorrect path URL is given" }, 
                { "POP.007.0062", "You cannot have null as a parameter" }, 
                { "POP.007.0063", "Content type cannot be application/x-www-form-urlencoded" }, 
                { "POP.007.0064", "This method cannot be called, when getReader() method has been called" }, 
                { "POP.007.0065", "The attribute name cannot be null" }, 
                { "POP.007.0066", "Path must start with /" }, 
                { "POP.007.0067", "Session invalidated" }, 
                { "POP.007.0068", "Path must be started with / or http://" },
				{ "POP.007.0069", "The content type {0} is not supported." },
				{ "POP.007.0070","The content type has not been set before calling the getPortletOutputStream() method." },
				{ "POP.007.0071", "the output stream has already been called" },
				{ "POP.007.0072", "the PrintWriter object has already been called" },
				{ "POP.007.0073", "Can not serialize Portlet Preferences" },
				{ "POP.007.0074", "Portlet Application \"{0}\" is not properly installed or unavailable." },
				{ "POP.007.0075", "Portlet \"{0}\" is not found" },
				{ "POP.007.0076", "PortletContainer Servlet \"{0}\" is not found. Check default web application configuration file (defaultPortletAppWeb.xml)" },
				{ "POP.007.0077", "You are not authorized to view the resource. {0}" },
				{ "POP.007.0078", "This action requires an anti-cross-site-request-forgery token." },
				
				// Portlet Bundle 
				{ "portlet.destroyed.title", "Portlet destroyed" },
				{ "portlet.unavailable.content", "Portlet unvailable" },
				{ "portlet.exception.title", "Exception occurred" },
				{ "portlet.problem.content", "There is a problem" },
				{ "wm.portal.portletcontainer", "webMethodsPortal/PortletContainer/1.0" },
				
				//Form/Property Editors
				{"POP.007.0101","Illegal Property Editor name: \"{0}\"."},
				{"POP.007.0102","Illegal Property Editor parameter value for \"{0}\": \"{1}\"."},
				{"POP.007.0103","Property Editor requires DHTML."},
				{"POP.007.0104","Property editor \"{0}\" defined without parameters."},
				{"POP.007.0105","Property editor \"{0}\" parameter \"{1}\" of type \"choice\" defined without choices."},
				{"POP.007.0106","Illegal property editor \"{0}\" attribute: \"{1}\" value: \"{2}\"."},
				{"POP.007.0107","Illegal property editor \"{0}\" parameter \"{1}\" attribute \"{2}\" value: \"{3}\"."},
				{"POP.007.0108","Illegal property editor \"{0}\" parameter \"{1}\" choice \"{2}\" attribute \"{3}\" value: \"{4}\"."},	
				{"POP.007.0109","Property Editor not deployed: \"{0}\"."},		
				{"POP.007.0110","Illegal Redirect URL: \"{0}\"."},		
				{"POP.007.0111","Illegal Request Parameter: \"{0}\"."},		
					
					//Form/Property Editor Categories
					{"property-editor.category.Internationalization.title","Internationalization"},
					{"property-editor.category.portlet-properties.title","Portlet Properties"},
					{"property-editor.category.extended.title","Extended"},
					{"property-editor.category.legacy.title","Legacy"},
					{"property-editor.category.portal-resources.title","Portal Resources"},
					{"property-editor.category.simple.title","Simple"},
					{"property-editor.category.system.title","System"},				
					
					//Form/Property Editor Base Parameters
					{"base-property-editor.parameter.form.title","Form Name"},
					{"base-property-editor.parameter.form.description",""},					
					
					{"base-property-editor.parameter.uniqueID.title","Unique ID"},
					{"base-property-editor.parameter.uniqueID.description","Random, unique script-safe ID [a-z,A-Z,0-9,_]."},
					
						
					{"base-property-editor.parameter.dhtml.title","DHTML Allowed"},
					{"base-property-editor.parameter.dhtml.description","True if property-editor may use DHTML."},					

					{"base-property-editor.parameter.readOnly.title","Read Only"},
					{"base-property-editor.parameter.readOnly.description","True if property not editable."},													

					{"base-property-editor.parameter.disabled.title","Disabled"},
					{"base-property-editor.parameter.disabled.description","True if property-editor is not editable initially."},														

						
					{"base-property-editor.parameter.validationRegexp.title","Validation Regular Expression"},
					{"base-property-editor.parameter.validationRegexp.description","Client-side validation regular expression. If this attribute is specified and not empty, the Property Editor value is valid only if it matches the regular expression exactly."},														

					{"base-property-editor.parameter.validationRegexpMsg.title","Validation Failure Message"},
					{"base-property-editor.parameter.validationRegexpMsg.description","Message to display if the client-side validation regular expression does not match exactly."},													

					{"base-property-editor.parameter.style.title","CSS Class"},
					{"base-property-editor.parameter.style.description",""},

					{"base-property-editor.parameter.style.choice.none.title","None"},
					{"base-property-editor.parameter.style.choice.number.title","Number"},
					{"base-property-editor.parameter.style.choice.login.title","Login"},
					{"base-property-editor.parameter.style.choice.small.title","Small"},
					{"base-property-editor.parameter.style.choice.medium.title","Medium"},
					{"base-property-editor.parameter.style.choice.large.title","Large"},
				
					{"base-property-editor.parameter.onchange.title","On-change Handler"},
					{"base-property-editor.parameter.onchange.description","JavaScript to execute when input value changes."},
   					{ "error.msg.noDebug", "The requested URL {0} resulted in an error."},
   					{ "error.msg.withDebug", "The requested URL {0} resulted in an error in {1}."},
   					{ "error.exception", "Exception"},
   					{ "error.unknown", "Unknown"},
   					{ "validation.failed", "Validation failed.  Reason: {0}"},
   					{ "validation.detail", "{0} - {1}"},
				
            { "http.status.400", "Bad Request" },
            { "http.status.401", "Unauthorized" },
			{ "http.status.402", "Payment Required" },
			{ "http.status.403", "Forbidden" },
			{ "http.status.404", "Not Found" },
			{ "http.status.405", "Method Not Allowed" },
			{ "http.status.406", "Not Acceptable" },
			{ "http.status.407", "Proxy Authentication Required" },
			{ "http.status.408", "Request Time-out" },
			{ "http.status.409", "Conflict" },
			{ "http.status.410", "Gone" },
			{ "http.status.411", "Length Required" },
			{ "http.status.412", "Precondition Failed" },
			{ "http.status.413", "Request Entity Too Large" },
			{ "http.status.414", "Request-URI Too Large" },
			{ "http.status.415", "Unsupported Media Type" },
			{ "http.status.416", "Requested range not satisfiable" },
			{ "http.status.417", "Expectation Failed" },
			{ "http.status.422", "Unprocessable Entity (WebDAV)" },
			{ "http.status.423", "Locked (WebDAV)" },
			{ "http.status.424", "Failed Dependency (WebDAV)" },
			{ "http.status.500", "Internal Server Error" },
			{ "http.status.501", "Not Implemented" },
			{ "http.status.502", "Bad Gateway" },
			{ "http.status.503", "Service Unavailable" },
			{ "http.status.504", "Gateway Time-out" },
			{ "http.status.505", "HTTP Version not supported" },
			{ "http.status.507", "Insufficient Storage (WebDAV)" },
			{ "http.status.510", "Not Extended" },
   					
   					{ "install.fixes.1", "Installing update XML component {0}"},
   					{ "install.fixes.2", "Failed to install update XML component {0}"},
   					{ "install.fixes.3", "Failed to delete update XML component {0}"},	
   					{ "install.fixes.4", "Failed to process all update XML components"},
   					{ "install.fixes.5", "Completed processing of update XML components"},	
	         { "POP.007.0112", "Exception in SIN API: \"{0}\"."},
             { "POP.007.0113", "Exception while fetching Attributes value: \"{0}\"."},
             { "POP.007.0114", "There is no corresponding registered Service Provider in MWS for: \"{0}\"."}  
        };
    }
}
