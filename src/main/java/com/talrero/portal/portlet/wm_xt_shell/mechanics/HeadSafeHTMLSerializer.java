/*
 * Strips an HTML fragment down to a few head tags while copying the text between tags through. One
 * regex pass over MARKUP finds comments, CDATA sections, declarations and tags. Text between
 * matches is copied unless a content-dropping tag is open. Allowed tags are rebuilt with a
 * lower-case name and with their attributes filtered by cleanAttributes. m_skippedTags counts the
 * removed tags and is reset at the start of each processHTML call, so it reflects only the last
 * call.
 */
package com.talrero.portal.portlet.wm_xt_shell.mechanics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cleans the partial HTML that a shell adds to the page head. Only the head tags meta, link,
 * style and title are kept; their event handler attributes (on...) and javascript: values are
 * dropped. Any other tag is removed, and for script-like tags (script, iframe, object, ...) their
 * content too; comments are removed. getSkippedTags counts the removed tags.
 */
public class HeadSafeHTMLSerializer {

	private static final Set<String> ALLOWED_TAGS = new HashSet<String>(Arrays.asList(
			"meta", "link", "style", "title"));

	private static final Set<String> CONTENT_DROPPED_TAGS = new HashSet<String>(Arrays.asList(
			"script", "noscript", "iframe", "object", "embed", "applet", "frame", "frameset",
			"template", "svg", "math"));

	/**
	 * In a tag, group 1 is the slash of a closing tag, group 2 the name and group 3 the rest; a
	 * quoted value after = is consumed whole, so a > inside quotes does not end the tag.
	 */
	private static final Pattern MARKUP = Pattern.compile(
			"<!--.*?-->|<!\\[CDATA\\[.*?\\]\\]>|<!.*?>|<(/?)([a-zA-Z][a-zA-Z0-9:_-]*)((?:=\\s*(?:\"[^\"]*\"|'[^']*')|[^>])*+)>",
			Pattern.DOTALL);

	private static final Pattern ATTRIBUTE = Pattern.compile(
			"([^\\s\"'>/=]+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"'>]+))?");

	protected int m_skippedTags = 0;

	public String processHTML(String html) {
		m_skippedTags = 0;
		if (html == null)
			return "";
		StringBuilder out = new StringBuilder(html.length());
		Matcher m = MARKUP.matcher(html);
		int pos = 0;
		String dropUntil = null;
		while (m.find()) {
			// Text since the previous match is kept only while nothing is being dropped.
			if (dropUntil == null)
				out.append(html, pos, m.start());
			pos = m.end();
			String tagName = m.group(2);
			// Comments, CDATA and declarations are removed and are not counted.
			if (tagName == null) {
				// comment, CDATA or declaration
				continue;
			}
			String name = tagName.toLowerCase(Locale.ENGLISH);
			boolean closing = "/".equals(m.group(1));
			// Only a closing tag of the same name ends the drop, so in <svg><svg></svg>x</svg> the
			// text x is kept; tags inside a dropped block are not counted.
			if (dropUntil != null) {
				if (closing && name.equals(dropUntil))
					dropUntil = null;
				continue;
			}
			// Example: <title>A</title><script>x()</script><div>b</div> gives <title>A</title>b,
			// with skipped count 3 (script, div, /div).
			if (!ALLOWED_TAGS.contains(name)) {
				m_skippedTags++;
				String attrs = m.group(3);
				// A self-closing tag such as <svg/> has no content, so it starts no drop.
				boolean selfClosing = attrs != null && attrs.trim().endsWith("/");
				if (!closing && !selfClosing && CONTENT_DROPPED_TAGS.contains(name))
					dropUntil = name;
				continue;
			}
			if (closing) {
				out.append("</").append(name).append('>');
			} else {
				out.append('<').append(name).append(cleanAttributes(m.group(3))).append('>');
			}
		}
		// If a dropped tag is never closed, everything after it is removed.
		if (dropUntil == null)
			out.append(html, pos, html.length());
		return out.toString();
	}

	private static String cleanAttributes(String attributes) {
		if (attributes == null)
			return "";
		StringBuilder out = new StringBuilder();
		String trimmed = attributes.trim();
		boolean selfClosing = trimmed.endsWith("/");
		Matcher m = ATTRIBUTE.matcher(selfClosing ? trimmed.substring(0, trimmed.length() - 1) : trimmed);
		while (m.find()) {
			String name = m.group(1).toLowerCase(Locale.ENGLISH);
			String value = m.group(2);
			if (name.startsWith("on"))
				continue;
			if (value != null) {
				// Quotes are stripped and whitespace removed before the check, so href=" Java
				// Script:x" is caught too.
				String unquoted = value.startsWith("\"") || value.startsWith("'") ? value.substring(1, value.length() - 1) : value;
				if (unquoted.replaceAll("\\s", "").toLowerCase(Locale.ENGLISH).contains("javascript:"))
					continue;
				// Unquoted values are wrapped in double quotes: content=x becomes content="x".
				out.append(' ').append(name).append('=').append(value.startsWith("\"") || value.startsWith("'") ? value : '"' + value + '"');
			} else {
				out.append(' ').append(name);
			}
		}
		// The trailing slash was cut off before parsing; <link href="a.css"/> comes out as <link
		// href="a.css" />.
		if (selfClosing)
			out.append(" /");
		return out.toString();
	}

	public int getSkippedTags() {
		return m_skippedTags;
	}
}
