/*
 * Renders template text in which brace groups such as {name} are replaced by values looked up on a
 * target object, and sorts lists by such groups. evaluate scans the text left to right, copying
 * literal text and handing each group to a dispatcher: '$' groups produce markup or paths, '^'
 * groups write raw values, and plain groups write HTML-encoded values. Every value lookup goes
 * through getProperty, which picks a strategy by the target's runtime type. An optional "~="
 * suffix pipes the value through executeRegexp. The comparator reuses the same brace parsing and
 * getProperty to order elements key by key.
 */
package com.talrero.rtl.util;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.resources.System;
import com.talrero.portal.resources.Taglib;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.HTMLEncoder;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Utility for evaluating dynamic expressions. Also provides sorting of an
 * ordered list on a dynamic expression.
 */
public class DynamicExpressionTools {

	/** Dynamic expression for output of elements icon */
	public static final String	DYNAMIC_PROPERTY_ICON = "$icon";

	/** Dynamic expression for output of elements link */
	public static final String	DYNAMIC_PROPERTY_LINK = "$link";

	/** Dynamic expression for output of elements popup menu */
	public static final String	DYNAMIC_PROPERTY_MENU = "$menu";

	/** Dynamic expression for output of an image link relative to the portlet */
	public static final String	DYNAMIC_PROPERTY_PORTLET_IMG = "$portlet-img";

	/** Dynamic expression for output of an image link relative to the skin */
	public static final String	DYNAMIC_PROPERTY_SKIN_IMG = "$skin-img";

	/** Dynamic expression for output of the canonical servlet path */
	public static final String	DYNAMIC_PROPERTY_SERVLET_PATH = "$servletPath";

	/** Dynamic expression for output of the resource URI */
	public static final String	DYNAMIC_PROPERTY_RESOURCE_URI = "$resourceURI";

	/** Dynamic expression for output of the current result set row */
	public static final String	DYNAMIC_PROPERTY_RESULT_SET_INDEX = "$resultSetIndex";

	/** Popup menu portlet */
	public static final String PORTLET_MENU = "portlet.thingpopup";

	/** Popup menu portlet supported property */
	public static final String PORTLET_MENU_TARGET = "target";

    /**
     * Request method
	 * @param expr Expression
	 * @param wtr Output writer
	 * @param target Target to resolve expressions on
	 * @param resourceUri Resource URI
	 * @param context Context for localization and sorting
     */
    public static void evaluate(String expr, Writer wtr, Object target,
			IURI resourceUri, IContext context, HttpServletRequest request)
        throws PortalException, IOException

    {
		// Position of the next opening brace; end marks where literal copying resumes, so it
		// starts at the beginning of the text.
		int start = expr.indexOf('{');
		int end = 0;

		while (start != -1)
		{
            // Copy the literal text between the previous group and this one. Example: for "Hi
            // {name}!" the first pass writes "Hi " (end 0, start 3).
            if (end < start)
            {
                wtr.write(expr, end, start - end);

			}

            // findClose skips nested pairs, so "{a{b}c}" yields the group "a{b}c"; an unclosed
            // group throws a PortalException instead of being printed literally.
            end = findClose(expr, start + 1, '{', '}');

            // An empty pair "{}" resolves nothing; the next search starts at its closing brace,
            // and end is not moved past it.
            if (start + 1 >= end)
            {
			    start = expr.indexOf('{', end);

                continue;
            }

            String dexpr = expr.substring(start + 1, end);

            // The first character picks the mode; '$' names are matched exactly or by prefix, and
            // an unrecognised '$' name writes nothing.
            if (dexpr.charAt(0) == '$')
            {
				if (dexpr.equals(DYNAMIC_PROPERTY_ICON))
				{
                    printIcon(wtr, target, context);
				}
				else if (dexpr.startsWith(DYNAMIC_PROPERTY_LINK))
				{
                    // startsWith lets both "$link" and "$link:type" reach here; getLink reads the
                    // type after the colon.
                    wtr.write(getLink(dexpr, target, context));
				}
				else if (dexpr.equals(DYNAMIC_PROPERTY_MENU))
				{
                    printMenu(wtr, target, context);
				}
                else if (dexpr.equals(DYNAMIC_PROPERTY_RESULT_SET_INDEX))
                {
                    // For a ResultSet target this yields the current row number; other targets
                    // look up the literal name "$resultSetIndex".
                    Object value = getProperty(target, dexpr);

                    if (value != null)
					{
                        wtr.write(value.toString());
					}
				}
				else if (dexpr.startsWith(DYNAMIC_PROPERTY_PORTLET_IMG))
				{
					printPortletImage(wtr, dexpr, target, request);
				}
				else if (dexpr.startsWith(DYNAMIC_PROPERTY_SKIN_IMG))
				{
                    printSkinImage(wtr, dexpr, target, context);
				}
				else if (dexpr.equals(DYNAMIC_PROPERTY_SERVLET_PATH))
				{
					// $servletPath needs the request's presentation data, while $resourceURI uses
					// the URI passed by the caller.
					wtr.write(getServletPath(request));
				}
				else if (dexpr.equals(DYNAMIC_PROPERTY_RESOURCE_URI))
				{
					wtr.write(getResourceURI(resourceUri));
				}
            }
            else if (dexpr.charAt(0) == '^')
            {
                String fExpr = null;
                // A '^' group writes the value unencoded. The text after "~=" is the regex command
                // and the part between '^' and "~=" is the property, so "{^body~=/x/}" reads
                // "body".
                int regexp = dexpr.indexOf("~=");

                if (regexp != -1)
                {
					fExpr = dexpr.substring(regexp + 2);
					dexpr = dexpr.substring(1, regexp);
                }
                else
                {
                    dexpr = dexpr.substring(1);
                }

                Object value = getProperty(target, dexpr);

                if (value != null)
				{
                    if (fExpr != null)
                    {
                        // executeRegexp returns a String, so the write below prints the regex
                        // result rather than the original value.
                        value = executeRegexp(fExpr, value.toString());
                    }

                    wtr.write(value.toString());
				}
            }
			else
			{
                String fExpr = null;
                int regexp = dexpr.indexOf("~=");

                if (regexp != -1)
                {
					fExpr = dexpr.substring(regexp + 2);
					dexpr = dexpr.substring(0, regexp);
                }

                // Plain groups: "{name~=s/a/b/g}" on the value "banana" reads "name", runs
                // "s/a/b/g" and writes the encoded "bbnbnb". A null value writes nothing at all.
                Object value = getProperty(target, dexpr);

                if (value != null)
				{
                    if (fExpr != null)
                    {
                        value = executeRegexp(fExpr, value.toString());
                    }

                    // The value of dexpr must be encoded to be printed on the
                    // HTML page
                    HTMLEncoder.encoder().encode(value.toString(), wtr);
				}
			}

            // Step past the closing brace so the next literal copy starts after it; for "Hi
            // {name}!" end goes from 8 to 9.
            end++;
			start = expr.indexOf('{', end);
		}

        // Flush the literal tail, the "!" in the example; text without braces is written whole
        // here.
        if (end < expr.length())
		{
            wtr.write(expr, end, expr.length() - end);
		}
    }

    /**
     * Request method
	 * @param expr Expression
	 * @param target Target to resolve expressions on
	 * @param resourceUri Resource URI
	 * @param context Context for localization and sorting
     */
    public static Object evaluate(String expr, Object target, IURI resourceUri, IContext context,
			HttpServletRequest request)
        throws PortalException

    {
        // Optimize possible case...
        if (expr.startsWith("{") && expr.endsWith("}") &&
                expr.indexOf('{', 1) == -1)
        {
            // When the whole expression is a single group, the resolved object is returned as is,
            // neither turned into a String nor HTML-encoded, and '$' and '^' get no special
            // handling: the group text goes straight to getProperty. "{a}{b}" fails the check and
            // takes the string path.
            String dexpr = null;
            String fExpr = null;
            int regexp = expr.indexOf("~=");

            if (regexp != -1)
            {
                // The "~=" split is done on the full text, so fExpr stops before the final '}' and
                // dexpr starts after the opening one.
                fExpr = expr.substring(regexp + 2, expr.length() -1);
                dexpr = expr.substring(1, regexp);
            }
            else
            {
                dexpr = expr.substring(1, expr.length() -1);
            }

            Object value = getProperty(target, dexpr);

            if (value != null && fExpr != null)
            {
                value = executeRegexp(fExpr, value.toString());
            }

            return value;
        }
        else
        {
            // Any other expression is rendered through the writer-based evaluate, so the result
            // here is a String.
            StringWriter wtr = new StringWriter(256);

            try
            {
                evaluate(expr, wtr, target, resourceUri, context, request);
            }
            catch (IOException ioe)
            {
                // This should never happen because the writer is local, but
                // wrap in a PortalException just in case
                throw new PortalException(ioe);
            }

            return wtr.toString();
        }
    }

    /**
     * Request method
	 * @param elements Elements to sort
     * @param key Key to sort by
     * @param context Context for sorting
     */
    public static void sort(List<?> elements, String key, IContext context)
        throws PortalException
    {
        // Sorts the caller's list in place, so it must be modifiable; the comparator turns key
        // into one sort expression per brace group.
        Collections.sort(elements, new DEComparator(context, key));
    }

    // Helper Classes and Methods
    // -------------------------------------------------------------------------
    /**
     * Delegate interface for getting the real object.
     * The DynamicExpressionTools will automatically use this interface when
     * it encounters an object that implements IProxy.
     */
    public interface IProxy
    {
        /**
         * Return target object.
         */
        Object getProxyTarget();
    }

    /**
     * Get a property from <code>target</code> using <code>property</code> as
     * criteria.
     */
    public static Object getProperty(Object target, String property)
        throws PortalException
    {
        // Proxies are unwrapped recursively until a non-proxy target is reached, and a null proxy
        // target resolves to null. The type checks run in this order, so an object that is both an
        // IView and a Map is treated as a view.
        if (target instanceof IProxy)
        {
            target = ((IProxy) target).getProxyTarget();

            return target == null ? null : getProperty(target, property);
        }
        else if (target instanceof IView)
            return getViewProperty((IView) target, property);
        else if (target instanceof Map)
            return getMapProperty((Map<?, ?>) target, property);
        else if (target instanceof List)
            return getMapProperty((List<?>) target, property);
        else if (target instanceof Object[])
            return getArrayProperty((Object[]) target, property);
        else if (target instanceof ResultSet)
        {
            // This special name returns the cursor's current row number instead of a column value.
            if (DYNAMIC_PROPERTY_RESULT_SET_INDEX.equals(property))
            {
                try
                {
                    return new Integer(((ResultSet) target).getRow());
                }
                catch (SQLException e)
                {
                    throw new PortalException(e);
                }
            }

            return getResultSetProperty((ResultSet) target, property);
        }
        else if (target instanceof Node)
            return getNodeProperty((Node) target, property);
        else
        {
			// Any other type, including a null target since no instanceof test matches null, is
			// passed to ObjectUtil.getPropertyOrFieldValue.
			return getObjectProperty(target, property);
        }
    }

    /**
     * Execute a regular expression.
     *
     * <P>
     * <B>sed Substitute:</B> s/regexp/replace/opts<BR>
     * <B>perl Match:</B> /regexp/opts<BR>
     * <P>
     * opts = <TABLE>
     * <TR><TD ALIGN="LEFT"><B>d</B></TD><TD ALIGN="LEFT">Unix line
     * processing</TD></TR> <TR><TD ALIGN="LEFT"><B>g</B></TD><TD
     * ALIGN="LEFT">Global</TD></TR> <TR><TD ALIGN="LEFT"><B>i</B></TD><TD
     * ALIGN="LEFT">Case Insensitive</TD></TR> <TR><TD
     * ALIGN="LEFT"><B>s</B></TD><TD ALIGN="LEFT">Treat input as a single
     * line</TD></TR> <TR><TD ALIGN="LEFT"><B>m</B></TD><TD ALIGN="LEFT">Treat
     * input as multiple lines</TD></TR> <TR><TD
     * ALIGN="LEFT"><B>q</B></TD><TD ALIGN="LEFT">Canonical equivalence
     * (only for substitute)</TD></TR>
     * <TR><TD ALIGN="LEFT"><B>u</B></TD><TD ALIGN="LEFT">Unicode case</TD></TR>
     * <TR><TD ALIGN="LEFT"><B>x</B></TD><TD ALIGN="LEFT">Comments
     * ignored</TD></TR> <TR><TD ALIGN="LEFT"><B>c</B></TD><TD
     * ALIGN="LEFT">Canonical equivalence (only for match, not
     * substitute).</TD></TR> </TABLE>
     */
    public static String executeRegexp(String expr, String value)
        throws PortalException
    {
        // Commands starting with 's' are substitutions and all others are matches; whatever
        // precedes the first '/' is otherwise ignored, so "/x/" and "m/x/" both match.
        if (expr.startsWith("s"))
        {
            return replaceRegexp(expr, value);
        }

        return matchRegexp(expr, value);
    }

    // Private Implementation
    // -------------------------------------------------------------------------
    /**
     * Prints out an image tag for the icon of the <code>target</code> view,
     * using its tooltip as alt text.
     */
    private static void printIcon(Writer wtr, Object target,IContext ctx)
        throws PortalException, IOException
    {
        // Only views have icons; any other target is rejected with a PortalException.
        if (!(target instanceof IView))
        {
            throw new PortalException(System.class, "POP.005.0015", null);
        }

        IView view = (IView) target;

        IMechanicsManager  mm = PortalSystem
                                .getComponentProvider(IMechanicsManager.class);
        IViewableMechanics vm =
            (IViewableMechanics) mm.getMechanics(view.getURI());

        if (vm == null)
        {
            throw new PortalException(System.class, "POP.005.0015", null);
        }

        // The tooltip doubles as alt text and, when non-empty, as the title attribute.
        String icon = vm.getIcon(view.getURI());
        String alt = vm.getListProperty(view, "tooltip");

        wtr.write("<img src=\"");
        wtr.write(icon);
        wtr.write("\"");

        if (alt.length() > 0)
        {
            wtr.write(" title=\"");
            wtr.write(HTMLEncoder.encoder().encode(alt));
            wtr.write("\"");
        }

        wtr.write(" alt=\"");
        wtr.write(HTMLEncoder.encoder().encode(alt));
        // Size and alignment are fixed, so every icon renders at 16 by 16 pixels.
        wtr.write("\" width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" />");
    }

    /**
     * Returns a URL link that can be associated with a <code>target</code>
     * object. The link type is taken from the part of the expression after
     * a colon.
     */
    private static String getLink(String expr, Object target,IContext ctx)
        throws PortalException
    {
        if (!(target instanceof IView))
        {
            throw new PortalException(System.class, "POP.005.0017", null);
        }

        IView view = (IView) target;

        // Things whose status is not normal get an empty string rather than a link or an
        // exception.
        if(isAbnormalThing(view))
        {
            return "";
        }

        IMechanicsManager  mm = PortalSystem
                                .getComponentProvider(IMechanicsManager.class);
        IViewableMechanics vm =
            (IViewableMechanics) mm.getMechanics(view.getURI());

        if (vm == null)
        {
            throw new PortalException(System.class, "POP.005.0017", null);
        }

        String linkType = null;
        String link = null;
        // The link type is everything after the first colon, so "$link:edit" passes "edit" and
        // plain "$link" passes null to the mechanics; a null link becomes "".
        int colonIdx = expr.indexOf(':');

        if(colonIdx != -1)
            linkType = expr.substring(colonIdx + 1);

        link = vm.getLink(view.getURI(), linkType);

        return link != null ? link : "";
    }

	/**
	 * Check if given Thing is of abnormal status.
	 *
	 * @param view
	 *                 Thingview or subscription entry.
	 *
	 * @return true if Thing is abnormal.
	 * @throws PortalException
	 */
	private static boolean isAbnormalThing(IView view) throws PortalException
	{
		// Only URIs that identify a Thing are checked; any other view counts as normal.
		if(view.getURI() instanceof IThingID)
		{
			IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);

			IBasicMechanics vm = (IBasicMechanics) mm.getMechanics(view.getURI());

			if(!vm.isNormal((IThingID)view.getURI()))
				return true;
		}

		return false;
	}

	/**
	 * Prints out the popup menu for a <code>target</code> object, rendered
	 * by the popup menu portlet.
	 */
	private static void printMenu(Writer wtr, Object target, IContext ctx)
		throws PortalException, IOException
	{
		if (!(target instanceof IView))
		{
			throw new PortalException(System.class, "POP.005.0016", null);
		}

		IView view = (IView) target;

		// Abnormal Things get no menu; nothing is written.
		if(isAbnormalThing(view))
		{
			return;
		}

        IMechanicsManager  mm = PortalSystem.
            getComponentProvider(IMechanicsManager.class);
        IViewableMechanics vm =
            (IViewableMechanics) mm.getMechanics(view.getURI());

        if (vm == null)
        {
            throw new PortalException(System.class, "POP.005.0016", null);
        }

		// The menu is produced by rendering the popup menu portlet with its target property set to
		// the view's URI, then copying the rendered content into the writer.
		IURI uri = PortalSystem.getPortalSystem().acquireURI(PORTLET_MENU);
        PortletHelper helper = new PortletHelper();
        PortletData menu = new PortletData(uri);

        menu.addProperty(PORTLET_MENU_TARGET, view.getURI());

        Reader rdr = helper.renderContent(ctx, menu, false);

        FileUtil.copyWriter(rdr, wtr);
	}

    /**
     * Prints out the formatted portlet image url corresponding to the
     * property in the current "focal" object, e.g.
     * {$portlet-img/imageProperty/altProperty}.
     */
    private static void printPortletImage(Writer wtr, String expr, Object target,
        HttpServletRequest request)
        throws PortalException, IOException
    {
		String ssubexpr = null;
		String subexpr = null;
		String img = null;
		String alt = null;
		// ndx1 ends the "$portlet-img" prefix and ndx2, if present, separates the image property
		// from the alt property; without any slash the expression is rejected.
		int ndx1 = expr.indexOf('/');
        int ndx2 = -1;

        if (ndx1 == -1)
        {
            throw new PortalException(System.class, "POP.005.0019", null);
        }

        ndx2 = expr.indexOf('/', ndx1 + 1);

        IPresentationData pdo = PresentationData.getPresentationData(request);

        // Example: "$portlet-img/icon/label" reads property "icon" for the file name and "label"
        // for the alt text, while "$portlet-img/icon" has no alt text. A null property gives an
        // empty string.
        if (ndx2 != -1)
        {
            subexpr = expr.substring(ndx1 + 1, ndx2);

            Object value = getProperty(target, subexpr);

            img = (value != null ? value.toString() : "");
        }
        else
        {
            subexpr = expr.substring(ndx1 + 1);
            Object value = getProperty(target, subexpr);

            img = (value != null ? value.toString() : "");
        }

		if (ndx2 != -1)
		{
			ssubexpr = expr.substring(ndx2 + 1);

            Object value = getProperty(target, ssubexpr);

			alt = (value != null ? value.toString() : "");
		}
		else
		{
			alt = "";
		 }

        // An empty image name writes nothing, so a missing property suppresses the whole tag. The
        // src is the portlet path from the request's presentation data, then "images/", then the
        // encoded file name.
        if (img.length() > 0)
        {
            wtr.write("<img src=\"");
            wtr.write(pdo.getPortlet());
            wtr.write("images/");
            wtr.write(HTMLEncoder.encoder().encode(img));
            wtr.write("\"");

            if (alt.length() > 0)
            {
                wtr.write(" title=\"");
                wtr.write(HTMLEncoder.encoder().encode(alt));
                wtr.write("\"");
            }

            wtr.write(" alt=\"");
            wtr.write(HTMLEncoder.encoder().encode(alt));
            wtr.write("\" border=\"0\" align=\"absmiddle\" />");
        }
	}

    /**
     * Prints out the formatted skin image url corresponding to the
     * property in the current "focal" object, e.g.
     * {$skin-img/imageProperty/altProperty}. Without alt text the skin's
     * "alt/" property for the last resolved value is used.
     */
    private static void printSkinImage(Writer wtr, String expr, Object target,IContext ctx)
        throws PortalException, IOException
    {
		String subexpr = null;
		String img = null;
		String alt = null;
		Object value = null;
		int ndx1 = expr.indexOf('/');
        int ndx2 = -1;

        if (ndx1 == -1)
        {
            throw new PortalException(System.class, "POP.005.0023", null);
        }

        ndx2 = expr.indexOf('/', ndx1 + 1);

        if (ndx2 != -1)
        {
            subexpr = expr.substring(ndx1 + 1, ndx2);

            value = getProperty(target, subexpr);

            // A missing image property falls back to "images/dot.gif", so img is never empty and a
            // tag is always written.
            img = (value != null ? "images/" + value.toString() : "images/dot.gif");
        }
        else
        {
            subexpr = expr.substring(ndx1 + 1);
            value = getProperty(target, subexpr);

            img = (value != null ? "images/" + value.toString() : "images/dot.gif");
        }

		if (ndx2 != -1)
		{
			// value is overwritten here, so from now on it holds the alt property's value whenever
			// an alt path was given.
			subexpr = expr.substring(ndx2 + 1);

            value = getProperty(target, subexpr);

			alt = (value != null ? value.toString() : "");
		}
		else
		{
			alt = "";
		}

        if (img.length() > 0)
        {
            IMechanicsManager  mm = PortalSystem
                                    .getComponentProvider(IMechanicsManager.class);
            ISkinMechanics     sm = (ISkinMechanics) mm.getMechanics("wm_xt_skin");
            // The relative image path is resolved through the current skin for this context; null
            // means the skin has no such property.
            String             src = sm.getCurrentClientProperty(ctx, img);

            if (src == null)
            {
                // When the skin lacks the image, src and alt both become a marker path containing
                // the image name and a localized message, which makes the gap visible on the page.
                StringBuffer buf = new StringBuffer(256);

                buf.append("/ui/skinpropertynotfound/__");
				buf.append(img);
                buf.append("__ ");
                buf.append(PortalSystem.localizeMessage(Taglib.class,
                        "POP.006.0022", null, false));
                alt = buf.toString();
                src = alt;
			}

            // With no alt text yet, the skin's raw "alt/<value>" property is tried, e.g.
            // "alt/save.gif" for an image value of "save.gif"; a missing property leaves alt
            // empty.
            if ((alt.length() < 1) && (value != null))
            {
                alt = sm.getCurrentRawProperty(ctx, "alt/" + value.toString());

                if (alt == null)
                {
                    alt = "";
                }
            }

            wtr.write("<img src=\"");
            wtr.write(HTMLEncoder.encoder().encode(src));
            wtr.write("\"");

            if (alt.length() > 0)
            {
                wtr.write(" title=\"");
                wtr.write(HTMLEncoder.encoder().encode(alt));
                wtr.write("\"");
            }

            wtr.write(" alt=\"");
            wtr.write(HTMLEncoder.encoder().encode(alt));
            wtr.write("\" border=\"0\" align=\"absmiddle\" />");
        }
	}

    private static String getServletPath(HttpServletRequest request)
    	throws PortalException
    {
		// The canonical servlet path comes from the presentation data attached to this request.
		IPresentationData pdo = PresentationData.getPresentationData(request);
		return pdo.getCanonicalServletPath();
    }

    private static String getResourceURI(IURI resourceUri)
    	throws PortalException
    {
		// A null resource URI writes nothing.
		return resourceUri != null ? resourceUri.toString() : "";
    }

    private static Object getViewProperty(IView target, String property)
        throws PortalException
    {
        IView view = target;
        // The view's own property wins; only a null makes it fall back to the list property
        // supplied by the view's mechanics, and a view without mechanics returns null.
        Object result = view.getProperty(property);

        if (result == null)
        {
            IMechanicsManager  mm = PortalSystem
                    .getComponentProvider(IMechanicsManager.class);
            IViewableMechanics vm =
                (IViewableMechanics) mm.getMechanics(view.getURI());

            if (vm != null)
                result = vm.getListProperty(view, property);
        }

        return result;
    }

    private static Object getMapProperty(Map<?, ?> target, String property)
        throws PortalException
    {
        // Plain key lookup; a missing key gives null.
        return target.get(property);
    }

    private static Object getMapProperty(List<?> target, String property)
        throws PortalException
    {
        // The property is a decimal index, e.g. "2" returns the third element; non-numeric text
        // parses to -1, and both that and an out-of-range index return null rather than throwing.
        int idx = StringTools.parseIntDef(property, -1);

        if (idx >= 0 && idx < target.size())
            return target.get(idx);
        else return null;
    }

    private static Object getArrayProperty(Object [] target, String property)
        throws PortalException
    {
        // Same index rules as for lists: "0" is the first element, and anything outside the array
        // gives null.
        int idx = StringTools.parseIntDef(property, -1);

        if (idx >= 0 && idx < target.length)
            return target[idx];
        else return null;
    }

    private static Object getResultSetProperty(ResultSet target, String property)
        throws PortalException
    {
        try
        {
            // Check if column index
            char cc = property.charAt(0);

            // A leading digit means a column index, e.g. "3"; any other first character means a
            // column label passed to getObject(String). Database errors become a PortalException.
            if (cc >= '0' && cc <= '9')
            {
                int idx = StringTools.parseIntDef(property, -1);

                if (idx >= 0)
                    return target.getObject(idx);
                else return null;
            }
            else
                return target.getObject(property);
        }
        catch (SQLException e)
        {
            throw new PortalException(e);
        }
    }

    private static Object getNodeProperty(Node target, String property)
        throws PortalException
    {
        try
        {
            // The property is evaluated as an XPath expression relative to the node, and the XPath
            // result object is returned rather than a string.
            return XPathAPI.eval(target, property);
        }
        catch (TransformerException e)
        {
            throw new PortalException(e);
        }
    }

    private static Object getObjectProperty(Object target, String property)
        throws PortalException
    {
        return ObjectUtil.getPropertyOrFieldValue(target, property);
    }

    /**
     * Execute a regular expression.  Using the format of
     * <B>s/regexp/replace/opts</B> where opts = <TABLE> <TR><TD
     * ALIGN="LEFT"><B>d</B></TD><TD ALIGN="LEFT">Unix line processing</TD></TR>
     * <TR><TD ALIGN="LEFT"><B>g</B></TD><TD ALIGN="LEFT">Global</TD></TR>
     * <TR><TD ALIGN="LEFT"><B>i</B></TD><TD ALIGN="LEFT">Case
     * Insensitive</TD></TR> <TR><TD ALIGN="LEFT"><B>s</B></TD><TD
     * ALIGN="LEFT">Treat input as a single line</TD></TR> <TR><TD
     * ALIGN="LEFT"><B>m</B></TD><TD ALIGN="LEFT">Treat input as multiple
     * lines</TD></TR> <TR><TD ALIGN="LEFT"><B>q</B></TD><TD
     * ALIGN="LEFT">Canonical equivalence</TD></TR> <TR><TD
     * ALIGN="LEFT"><B>u</B></TD><TD ALIGN="LEFT">Unicode case</TD></TR>
     * <TR><TD ALIGN="LEFT"><B>x</B></TD><TD ALIGN="LEFT">Comments
     * ignored</TD></TR> </TABLE>
     */
    private static String replaceRegexp(String expr, String value)
        throws PortalException
    {
        // The command has the form s/regexp/replace/opts; ndx1, ndx2 and ndx3 are the three
        // delimiting slashes, and a missing one throws.
        int ndx1 = expr.indexOf('/');
        int ndx2 = -1;
        int ndx3 = -1;

        if (ndx1 == -1)
        {
            throw new PortalException(System.class, "POP.005.0020",
                    new Object [] { expr });
        }

        ndx2 = expr.indexOf('/', ndx1 + 1);

        // A slash preceded by one backslash belongs to the pattern, so in "s/a\/b/c/" the regexp
        // is "a\/b" and the replacement "c"; the backslash is kept and handed to Pattern. A
        // doubled backslash before a slash does not escape it.
        while (ndx2 != -1 && expr.charAt(ndx2 - 1) == '\\' && expr.charAt(ndx2 - 2) != '\\')
            ndx2 = expr.indexOf('/', ndx2 + 1);

        if (ndx2 == -1)
        {
            throw new PortalException(System.class, "POP.005.0020",
                    new Object [] { expr });
        }

        ndx3 = expr.indexOf('/', ndx2 + 1);

        while (ndx3 != -1 && expr.charAt(ndx3 - 1) == '\\' && expr.charAt(ndx3 - 2) != '\\')
            ndx3 = expr.indexOf('/', ndx3 + 1);

        if (ndx3 == -1)
        {
            throw new PortalException(System.class, "POP.005.0020",
                    new Object [] { expr });
        }

        boolean global = false;
        int options = 0;
        String regexp = expr.substring(ndx1 + 1, ndx2);
        String replace = expr.substring(ndx2 + 1, ndx3);

        // Each character after the third slash sets one flag and unknown letters are ignored;
        // "s/a/b/gi" replaces every match case-insensitively.
        for (int x = ndx3 + 1; x < expr.length(); x++)
        {
            switch (expr.charAt(x))
            {
                case 'd':
                    options |= Pattern.UNIX_LINES;

                    break;
                case 'g':
                    global = true;

                    break;
                case 'i':
                    options |= Pattern.CASE_INSENSITIVE;

                    break;
                case 's':
                    options |= Pattern.DOTALL;

                    break;
                case 'm':
                    options |= Pattern.MULTILINE;

                    break;
                case 'x':
                    options |= Pattern.COMMENTS;

                    break;
                case 'u':
                    options |= Pattern.UNICODE_CASE;

                    break;
                case 'q':
                    options |= Pattern.CANON_EQ;

                    break;
                default:

                    break;
            }
        }

        Matcher matcher = Pattern.compile(regexp, options).matcher(value);

        // Without 'g' only the first match is replaced; the replacement follows Matcher rules, so
        // '$' and '\' in it are special.
        return global ? matcher.replaceAll(replace) : matcher.replaceFirst(replace);
    }

    /**
     * Execute a regular expression.  Using the format of
     * <B>/regexp/opts</B> where opts = <TABLE> <TR><TD
     * ALIGN="LEFT"><B>d</B></TD><TD ALIGN="LEFT">Unix line processing</TD></TR>
     * <TR><TD ALIGN="LEFT"><B>g</B></TD><TD ALIGN="LEFT">Collect all
     * matches</TD></TR>
     * <TR><TD ALIGN="LEFT"><B>i</B></TD><TD ALIGN="LEFT">Case
     * Insensitive</TD></TR> <TR><TD ALIGN="LEFT"><B>s</B></TD><TD
     * ALIGN="LEFT">Treat input as a single line</TD></TR> <TR><TD
     * ALIGN="LEFT"><B>m</B></TD><TD ALIGN="LEFT">Treat input as multiple
     * lines</TD></TR> <TR><TD
     * ALIGN="LEFT"><B>u</B></TD><TD ALIGN="LEFT">Unicode case</TD></TR>
     * <TR><TD ALIGN="LEFT"><B>x</B></TD><TD ALIGN="LEFT">Comments
     * ignored</TD></TR> <TR><TD ALIGN="LEFT"><B>c</B></TD><TD
     * ALIGN="LEFT">Canonical equivalence</TD></TR> </TABLE>
     */
    private static String matchRegexp(String expr, String value)
        throws PortalException
    {
        // Same slash and escape parsing as replaceRegexp, but with only two slashes: /regexp/opts.
        int ndx1 = expr.indexOf('/');
        int ndx2 = -1;

        if (ndx1 == -1)
        {
            throw new PortalException(System.class, "POP.005.0020",
                    new Object [] { expr });
        }

        ndx2 = expr.indexOf('/', ndx1 + 1);

        while (ndx2 != -1 && expr.charAt(ndx2 - 1) == '\\' && expr.charAt(ndx2 - 2) != '\\')
            ndx2 = expr.indexOf('/', ndx2 + 1);

        if (ndx2 == -1)
        {
            throw new PortalException(System.class, "POP.005.0020",
                    new Object [] { expr });
        }

        boolean collect = false;
        int options = 0;
        String regexp = expr.substring(ndx1 + 1, ndx2);

        // Here 'c', not 'q', adds canonical equivalence, and 'g' switches to collecting every
        // match.
        for (int x = ndx2 + 1; x < expr.length(); x++)
        {
            switch (expr.charAt(x))
            {
                case 'd':
                    options |= Pattern.UNIX_LINES;

                    break;
                case 'c':
                    options |= Pattern.CANON_EQ;

                    break;
                case 'g':
                    collect = true;

                    break;
                case 'i':
                    options |= Pattern.CASE_INSENSITIVE;

                    break;
                case 's':
                    options |= Pattern.DOTALL;

                    break;
                case 'm':
                     options |= Pattern.MULTILINE;

                    break;
                case 'x':
                    options |= Pattern.COMMENTS;

                    break;
                case 'u':
                    options |= Pattern.UNICODE_CASE;

                    break;
                default:

                    break;
            }
        }

        Matcher matcher = Pattern.compile(regexp, options).matcher(value);

        // With 'g' all matches are concatenated, e.g. "/\d+/g" on "a1b22" gives "122"; without it
        // only the first match, "1". No match returns "".
        if (collect)
        {
            StringBuffer b = new StringBuffer(value.length());

            while (matcher.find())
            {
                b.append(value.substring(matcher.start(), matcher.end()));
            }

            return b.toString();
        }
        else
        {
            if (matcher.find())
            {
                return value.substring(matcher.start(), matcher.end());
            }

            return "";
        }
    }

    /**
     * Returns the index of the close character that balances an open character already consumed
     * before start; each nested open raises the depth and each close lowers it. Reaching the end
     * first throws with the text and the open character.
     */
    private static int findClose(String value, int start, char open, char close)
        throws PortalException
    {
        int len = value.length();
        int stack = 0;

        for (int x = start; x < len; x++)
        {
            char cc = value.charAt(x);

            if (cc == close)
            {
                if (stack == 0)
                {
                    return x;
                }
                else if (stack > 0)
                {
                    stack--;
                }
                else
                {
                    throw new PortalException(System.class, "POP.005.0014",
                        new Object [] { value, new Character(close) });
                }
            }
            else if (cc == open)
            {
                stack++;
            }
        }

        throw new PortalException(System.class, "POP.005.0014",
            new Object [] { value, new Character(open) });
    }

    // Helper Classes
    // -------------------------------------------------------------------------
    /**
     * Comparator for sorting lists of objects by a list of expressions.
     */
    private static class DEComparator
        implements Comparator<Object>
    {
		/**
		 * compare cannot throw a checked exception, so lookup failures are logged here instead.
		 */
		private Logger logger = LoggerFactory.getLogger(this.getClass());
		/**
		 * Sort keys in priority order, one per brace group of the key expression.
		 */
		protected String [] m_exprs = null;
        protected Collator  m_collator = null;

        public DEComparator(IContext context, String expr)
            throws PortalException
        {
            // Only brace group contents are kept and text outside them is ignored, so "{lastName},
            // {firstName}" gives the keys lastName and firstName; empty groups are skipped.
            List<String> exprs = new ArrayList<>(4);
            int start = expr.indexOf('{');
            int end = 0;

            while (start != -1)
            {
                end = findClose(expr, start + 1, '{', '}');

                if (start + 1 >= end)
                {
                    start = expr.indexOf('{', end);

                    continue;
                }

                String dexpr = expr.substring(start + 1, end);

                exprs.add(dexpr);

                end++;
                start = expr.indexOf('{', end);
			}

			m_exprs = exprs.toArray(new String [ exprs.size() ]);
            // The collator follows the context's locale, so string keys sort by language rules
            // rather than by character code.
            m_collator = Collator.getInstance(context.getLocale());
        }

        public int compare(Object o1, Object o2)
        {
            int c = 0;

			try
			{
				// Later keys are consulted only while all earlier ones tie.
				for (int x = 0; x < m_exprs.length && c == 0; x++)
				{
					Object r1 = null;

					// Views are asked directly for the property, without the mechanics fallback
					// that getProperty adds.
					if (o1 instanceof IView)
					{
						r1 = ((IView) o1).getProperty(m_exprs[ x ]);
					}
					else
					{
						r1 = getProperty(o1, m_exprs[ x ]);
					}

					Object r2 = null;

					if (o2 instanceof IView)
					{
						r2 = ((IView) o2).getProperty(m_exprs[ x ]);
					}
					else
					{
						r2 = getProperty(o2, m_exprs[ x ]);
					}

					// Null values sort before any non-null value, and two nulls tie.
					if (r1 == null)
					{
						c = (r2 == null ? 0 : -1);
					}
					else if (r2 == null)
					{
						c = 1;
					}
					else if (r1 instanceof String && r2 instanceof String)
					{
						c = m_collator.compare(r1, r2);
					}
					else if (r1 instanceof Comparable)
					{
						// Mixed types use whichever side is Comparable, negating the result when
						// only r2 is so the sign still refers to r1 versus r2; values that are
						// neither compare by their collated string forms.
						c = ((Comparable)r1).compareTo(r2);
					}
					else if (r2 instanceof Comparable)
					{
						c = - ((Comparable)r2).compareTo(r1);
					}
					else
					{
						c = m_collator.compare(r1.toString(), r2.toString());
					}
				}
			}
			catch (PortalException pe)
			{
				// A lookup failure is logged and the result reached so far is returned, 0 if the
				// first key failed, so the sort continues.
				logger.warn(pe.getMessage(), pe);
			}

            return c;
        }
    }

}
