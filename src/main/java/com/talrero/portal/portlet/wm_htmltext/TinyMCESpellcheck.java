/*
 * OSGi component registered as a dispatch handler named "TinyMCESpellcheck" that answers the spell
 * check requests posted by TinyMCE. The handle method reads the whole request body and pulls out
 * the id, method and params with regular expressions. It calls checkSpelling, which runs the
 * "CheckSpelling" command, and writes back a JSON object with "id", "result" and "error" fields.
 * For "checkWords" the result lists every misspelled word, and for "getSuggestions" it lists the
 * suggestions for the first misspelling. Any other method gives a null result. All text taken from
 * requests or errors passes through escapeJson before it is written.
 */
package com.talrero.portal.portlet.wm_htmltext;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.service.spelling.MisspelledWord;
import com.talrero.portal.service.spelling.SpellCheckResults;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides dispatch handler to facilitate spell checking of text in widgets
 * that use TinyMCE.
 * 
 * The usage is invoked using the method "TinyMCESpellcheck"
 */
@Component(
		service = IDispatchHandler.class,
		property = { "name:String=TinyMCESpellcheck", "category:String=wm_htmltext" },
		immediate = true
)
public class TinyMCESpellcheck extends BaseDispatchHandler implements IDispatchHandler {
	// PortalExceptions from the spelling command are logged here at info level and are also
	// returned to the browser as the error field.
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	public static final Pattern RE_ID = Pattern.compile("\"id\":\\s*\"([^\"]*)\"");
	public static final Pattern RE_METHOD = Pattern.compile("\"method\":\\s*\"([^\"]*)\"");
	// Captures the quoted language and the raw contents of the word array up to the first "]". For
	// example, "params":["en",["teh","cat"]] gives group 1 as en and group 2 as "teh","cat", with
	// the quotes and comma kept.
	public static final Pattern RE_CHECKWORDS = Pattern.compile("\"params\":\\s*\\[\"([^\"]*)\",\\s*\\[([^\\]]*)\\]\\]");
	// Captures two quoted strings, the language and the single word, and each capture stops at its
	// first double quote.
	public static final Pattern RE_GETSUGGESTIONS = Pattern.compile("\"params\":\\s*\\[\"([^\"]*)\",\\s*\"([^\"]*)\"\\]");
	
	// These overrides only delegate to the base class, and the annotations make OSGi call them
	// when the component starts and stops.
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException {
		try {
			// Read and parse request from supplied request...
			Reader in = request.getReader();
			StringBuilder b = new StringBuilder(4096);
			char[] buf = new char[1024];
			// Reads until the reader returns -1, so the whole body is buffered before any
			// matching.
			for(int l = in.read(buf); l != -1; l = in.read(buf)) b.append(buf, 0, l);
			// Crude value extraction, assuming data is coming from TinyMCE and is consistent...
			Matcher m = null;
			String input = b.toString();
			String result = null, error = null, id = null;
			m = RE_ID.matcher(input);
			// When no id is found, id stays null and the response carries "id":null.
			if(m.find()) id = m.group(1);		// Extract the identifier for the transaction
			String method = null;
			m = RE_METHOD.matcher(input);
			if(m.find()) method = m.group(1);	// Extract the method invoked on the server
			// Calling equals on the constant keeps a missing method (null) from throwing and sends
			// it to the no-result path.
			if("checkWords".equals(method)) {
				String lang = null, text = null;
				m = RE_CHECKWORDS.matcher(input);
				// If the params do not match, lang and text stay null and are passed to the
				// command as they are.
				if(m.find()) {
					lang = m.group(1);
					text = m.group(2);
				}
				try {
					// Invoke the command to check the text for spelling errors and process the result...
					SpellCheckResults results = checkSpelling(request, lang, text);
					// Build the response to send to the browser...
					StringBuilder c = new StringBuilder(256);
					MisspelledWord[] misspellings = results.getMisspellings();
					if(misspellings != null && misspellings.length > 0) {
						for(int i = 0; i < misspellings.length; i++)
							c.append(c.length() > 0 ? ",\"" : "\"").append(escapeJson(misspellings[i].getWord())).append("\"");
					}
					// With no misspellings the result is an empty string, which produces
					// "result":[] rather than null.
					result = c.toString();
				} catch (PortalException e) {
					logger.info(e.getMessage(), e);
					// On failure result stays null, so the response carries a null result together
					// with the error message.
					error = e.getLocalizedMessage();
				}
			} else if("getSuggestions".equals(method)) {
				String lang = null, word = null;
				m = RE_GETSUGGESTIONS.matcher(input);
				if(m.find()) {
					lang = m.group(1);
					word = m.group(2);
				}
				try {
					// Invoke the command to suggest replacements for the supplied misspelled word...
					SpellCheckResults results = checkSpelling(request, lang, word);
					// Build the response to send to the browser...
					StringBuilder c = new StringBuilder(256);
					MisspelledWord[] misspellings = results.getMisspellings();
					if(misspellings != null && misspellings.length > 0) {
						// Only the first misspelling is used because the request names a single
						// word.
						String[] suggestions = misspellings[0].getSuggestions();
						if(suggestions != null && suggestions.length > 0)
							for(int i = 0; i < suggestions.length; i++)
								c.append(c.length() > 0 ? ",\"" : "\"").append(escapeJson(suggestions[i])).append("\"");
					}
					result = c.toString();
				} catch (PortalException e) {
					logger.info(e.getMessage(), e);
					error = e.getLocalizedMessage();
				}
			}
			// Return the response to the invoker for processing...
			PrintWriter out = response.getWriter();
			out.write("{\"id\":");
			if(id != null) { out.write("\""); out.write(escapeJson(id)); out.write("\""); } else out.write("null");
			out.write(",\"result\":");
			// Result is already a comma-joined list of escaped strings, so it is written inside
			// brackets without escaping it again.
			if(result != null) { out.write("["); out.write(result); out.write("]"); } else out.write("null");
			out.write(",\"error\":");
			if(error != null) { out.write("\""); out.write(escapeJson(error)); out.write("\""); } else out.write("null");
			out.write("}");
		} catch (IOException e) {
			// I/O failures reading the body or writing the response are wrapped in
			// FrameworkException.
			throw new FrameworkException(e);
		}
		return 0;
	}
	
	// Escapes a value for use inside a JSON string literal; null stays null
	private static String escapeJson(String s) {
		if(s == null) return null;
		StringBuilder e = new StringBuilder(s.length() + 16);
		for(int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if(ch == '"' || ch == '\\') e.append('\\').append(ch);
			else if(ch < 0x20 || ch == '<' || ch == '>') e.append(String.format("\\u%04x", (int)ch));
			else e.append(ch);
		}
		return e.toString();
	}
	
	// Protected, so a subclass can change how text is checked. The context comes from the request,
	// and lang is passed unchanged as the "dictionary" property. The result is cast to
	// SpellCheckResults.
	protected SpellCheckResults checkSpelling(HttpServletRequest request, String lang, String text) throws PortalException {
		IContext ctx = ContextFactory.acquireContext(request);
		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
		ICommand checkSpelling = cm.getCommand(ctx, "CheckSpelling");
		Map<String, Object> properties = new HashMap<String, Object>(8);
		properties.put("dictionary", lang);
		properties.put("text", text);
		ICommandBean cb = checkSpelling.createBean(ctx, properties);
		return (SpellCheckResults)checkSpelling.handle(ctx, cb);
	}
}
