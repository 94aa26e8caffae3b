/*
 * Renders one portal page as HTML, starting from the folder ID that subrender turns into page
 * data. getPageData loads the stored layout and lets a session temporary workspace copy replace
 * it. It fills in a default layout when the page is empty, wraps several flowing rows into one
 * main row, personalizes the page, places hobo portlets and mirrors column alignment for
 * right-to-left skins. renderContent then writes a script block of JSON metadata, then the page
 * div with its nested rows, columns and portlets, then any maximized portlet after that div. All
 * render calls share the properties map, which carries the maximized portlet, the text direction
 * and the cached horizontal padding, so renderContent fills it before the nested render methods
 * read it.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.CSSUtils;
import com.talrero.caf.faces.render.util.HTMLUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.IErrorManager;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.error.IExceptionBean;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.framework.presentation.handlers.Jsp;
import com.talrero.portal.framework.presentation.util.PortalJSONSerializer;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.ColumnData;
import com.talrero.portal.mech.storage.page.IColumnItem;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.storage.page.RowData;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.impl.PortletInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyListFilter;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.error.GlobalErrorException;
import com.talrero.rtl.markup.html.parser.ScriptSafeHTMLSerializer;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sub-renderer that writes a portal page (its rows, columns and portlets)
 * as HTML to the supplied output.
 */
@Component(service = ISubRenderer.class, property = {"name:String=portal-page"}, immediate = true)
public class PortalPageSubRenderer extends Handler implements ISubRenderer {
	// Used only when rendering a portlet fails: the exception message and stack trace are logged
	// at info level before error content is written in place of the portlet.
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	// URI name acquired by buildDefaultPageLayout as the fallback layout when no layout exists for
	// the folder's type.
	public static final String DEFAULT_LAYOUT = "folder.layout.default";
	// Prefix to which buildDefaultPageLayout appends the folder's type name to form the URI of a
	// type-specific default layout.
	public static final String DEFAULT_XTYPE_LAYOUT = "folder.layout.";
	// Pixel step added to the left offset of each hobo that becomes a floater without its own left
	// value; the first gets 10px, the second 20px, and so on.
	public static final int FLOATER_HOBO_X_OFFSET = 10;
	// Pixel step for the top offset of unpositioned hobo floaters, so the first gets 30px and the
	// second 60px.
	public static final int FLOATER_HOBO_Y_OFFSET = 30;
	
	// Name under which the presentation manager returns the component that is cast to Jsp, whose
	// pool lends JspWriter instances.
	public static final String JSP = "jsp";
	
	public static final String NBSP = "nbsp";
	
	public static final String SKIN_PORTLET_BORDER_START = "components/portlet_border_start.nbsp";
	public static final String SKIN_PORTLET_BORDER_END = "components/portlet_border_end.nbsp";
	
	public static final String SKIN_PORTLET_BODY_START = "components/portlet_body_start.nbsp";
	public static final String SKIN_PORTLET_BODY_END = "components/portlet_body_end.nbsp";
	
	// Key under which renderContent stores the maximized PortletData; renderPortletStart and
	// renderPortletBodyStart find that portlet by reference identity, not equals.
	public static final String PROP_MAXIMUS = "maximus";
	
	// Key for the text direction taken from the skin; the value "rtl" makes rows and portlets
	// write their left offset as a CSS right offset.
	public static final String PROP_DIRECTION = "direction";

	// Session attribute whose presence, like an admin session, lets page metadata be written even
	// when it is suppressed.
	public static final String ATTR_TEST_MODE = "UNIT_TEST_MODE";

	// System property read once in postInitialize; only the exact string "true" hides page
	// metadata from sessions that are neither admin nor test.
	public static final String PROP_SUPPRESS_PAGE_INFO = "noodle.suppressPageInfo";

	// Properties key under which calculateHorizontalPortletPadding caches its result, so the skin
	// is read once per properties map.
	protected static final String CALCULATED_HORIZONTAL_PORTLET_PADDING = "calculated-horizontal-portlet-padding";

	// Stays false until postInitialize runs, so metadata is not suppressed before then.
	protected boolean m_suppressPageInfo;
	
	public PortalPageSubRenderer() {
	}
	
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

	@Override
	public void postInitialize() throws InitializationException {
		super.postInitialize();
		
		// Values such as "TRUE" or "yes" leave suppression off, because only an exact match with
		// "true" counts.
		m_suppressPageInfo = "true".equals(System.getProperty(PROP_SUPPRESS_PAGE_INFO, "false"));
	}

	// The resource must be an IThingID or the cast fails; a null resource writes nothing at all.
	public void subrender(HttpServletRequest request, HttpServletResponse response, Writer out, IContext ctx, IURI resource, Map<String, Object> properties) throws PortalException {
		IThingID folderId = (IThingID)resource;
		if(folderId != null) {
			// The page is fully prepared (default layout, hobos, right-to-left mirroring) before
			// any markup is written.
			PageData page = getPageData(folderId, ctx);
			PortletHelper helper = new PortletHelper(page);

			renderContent(out, helper, ctx, properties);			
		}
	}

	protected void renderContent(Writer out, PortletHelper helper, IContext ctx, Map<String, Object> properties) throws PortalException {
		// Must run before anything is rendered, because renderContentStart, renderPortletStart and
		// renderPortletBodyStart read PROP_MAXIMUS from the map.
		PortletData maximus = findMaximizedPortlet(helper, ctx, properties);
		if(maximus != null) {
			properties.put(PROP_MAXIMUS, maximus);
		}
		if(!properties.containsKey(PROP_DIRECTION)) {
			// Only filled when the caller has not already supplied a direction, so a caller value
			// wins over the skin.
			properties.put(PROP_DIRECTION, getSkinMechanics().getCurrentRawProperty(ctx, "dir/text"));
		}
		
		renderContentMetadata(out, helper, ctx, properties);
		
		renderContentStart(out, helper, ctx, properties); {
			// With a maximized portlet the page div is written empty and hidden
			// (renderContentStart adds display:none), so no other portlet is rendered.
			if(maximus == null) {
				for(RowData row : helper.getPage().getRowsTyped()) {
					renderRow(out, helper, row, ctx, properties);
				}
				for(PortletData portlet : helper.getPage().getFloatersTyped()) {
					renderPortlet(out, helper, portlet, ctx, properties);
				}
			}
		} renderContentEnd(out, helper, ctx, properties);
		
		if(maximus != null) {
			// The maximized portlet is written after the page div closes, as its sibling rather
			// than inside the hidden page.
			renderMaximizedPortlet(out, helper, ctx, properties, maximus);
		}
	}
	
	// Writes a script that assigns CAF.Page.<section> an object holding an id, the page view as
	// metadata, and one entry per portlet with its filtered view.
	protected void renderContentMetadata(Writer out, PortletHelper helper, IContext ctx, Map<String, Object> properties) throws PortalException {
		if(m_suppressPageInfo) {
			// Suppression is bypassed for admin sessions and for sessions carrying the test-mode
			// attribute; every other session returns before writing anything.
			if(ctx.isAdminSession() || ctx.getAttribute(ATTR_TEST_MODE, IContext.SCOPE_SESSION) != null) {
				// Okay ... allow it to continue
			} else {
				return;
			}
		}

		IURI pageId = helper.getPage().getUri();

		// Inside a shell the shell's layout name becomes both the section and the id; otherwise
		// the section is "info" and the id is "portal-page-" followed by the page URI, matching
		// the page div id.
		String shellSection = (String)properties.get("shell.subrenderer.layout.name");
		boolean inShell = shellSection != null;
		String sectionName = inShell ? shellSection : "info";
		
	try {
		out.write("<script type=\"text/javascript\">\n");
		out.write("CAF.Page.");
			out.write(sectionName);
			out.write("={\n"); {
			JSUtils.jsonProperty(out, "id", inShell ? sectionName : "portal-page-" + pageId);
			out.write(",\n");
			JSUtils.jsonPropertyName(out, "metadata");
			out.write("{\n");
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(pageId);
			IView view = vm.view(pageId, ctx.getUserID());
			try {
				// The page view is serialized with no property filter, so all its properties are
				// written.
				PortalJSONSerializer.DEFAULT_INSTANCE.serializeContent(view, out, null, null);
			} catch(IOException ioe) {
				throw new PortalException(ioe);
			}
			out.write("\n},\n");
			JSUtils.jsonPropertyName(out, "portlets");
			out.write("{\n"); {
				// The first flag puts a comma before every entry except the first, so the JSON
				// object has no leading or trailing comma.
				boolean first = true;
				IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
				for(PortletData portlet : getContentMetadataPortlets(helper)) {
					IURI portletId = portlet.getUri();
					if(first) {
						first = false;
					} else {
						out.write(",\n");
					}
					JSUtils.jsonPropertyName(out, String.valueOf(portletId));
					out.write("{\n"); {
						JSUtils.jsonProperty(out, "id", String.valueOf(portletId));
						out.write(",\n");
						// The filter is captured by the anonymous class below and decides whether
						// each property of this portlet is hidden.
						IPortletPropertyListFilter propertyFilter = helper.getConfigurableInstancePropertyFilter(ctx, portletId, false);
						// May be null; the exclusion filter then keeps every property except
						// "info".
						final PortletInfo portletInfo = (PortletInfo)portletProvider.getPortletInfo(portletId);
						JSUtils.jsonPropertyName(out, "metadata");
						out.write("{\n"); {
							vm = (IViewableMechanics)mm.getMechanics(portletId);
							view = vm.view(portletId, ctx.getUserID());
							try {
								PortalJSONSerializer.DEFAULT_INSTANCE.serializeContent(view, out, null,
									new PortalJSONSerializer.IJsonViewPropertyFilter() {
										// Titlebar visibility properties are kept and "info" is
										// dropped; any other name is looked up first as a
										// property, then as an attribute, and is hidden only when
										// the filter says so; names with no info are kept.
										public boolean exclude(IView view, String propertyName) {
											boolean exclude = false;
											if(propertyName.startsWith("titlebar_show_")) {
												// titlebar visibility properties are always included
												exclude = false;
											} else if("info".equals(propertyName)) {
												// the "info" property is reserved here
												exclude = true;
											} else if(portletInfo != null) {
												IPortletPropertyInfo propertyInfo = portletInfo.getPropertyInfo(propertyName);
												if(propertyInfo != null) {
													exclude = propertyFilter.isHidden(propertyInfo);
												} else {
													propertyInfo = portletInfo.getAttributeInfo(propertyName);
													if(propertyInfo != null) {
														exclude = propertyFilter.isHidden(propertyInfo);
													}
												}
											}
											return exclude;
										}
									}
								);
							} catch(IOException ioe) {
								throw new PortalException(ioe);
							}
						} out.write("\n}\n");
					} out.write("}");
				}
			} out.write("\n}\n");
		} out.write("};\n");
		if(!inShell) {
			// Only the standalone "info" section is passed to Noodle.model, and only when Noodle
			// is defined in the browser.
			out.write("if(typeof Noodle!='undefined')Noodle.model(CAF.Page.info);\n");
		}
		out.write("</script>\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}

	// Lists every portlet on the page; findMaximizedPortlet uses the same list, so an override
	// changes both the metadata and the maximized-portlet search.
	protected List<PortletData> getContentMetadataPortlets(PortletHelper helper) {
		return helper.getPage().listPortlets(null);
	}
	
	protected void renderContentStart(Writer out, PortletHelper helper, IContext ctx, Map<String, Object> properties) throws PortalException {
	try {
		out.write("<div id=\"portal-page-");
			// The id matches the "portal-page-" id written into the metadata when the page is not
			// in a shell.
			out.write(String.valueOf(helper.getPage().getUri()));
			out.write("\" class=\"portal-page\"");
			if(properties.get(PROP_MAXIMUS) != null) {
				out.write(" style=\"display:none;\"");
			}
			out.write(">\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	protected void renderContentEnd(Writer out, PortletHelper helper, IContext ctx, Map<String, Object> properties) throws PortalException {
	try {
		out.write("</div>\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	// Rows and columns recurse into each other, because a column item can itself be a nested row.
	protected void renderRow(Writer out, PortletHelper helper, RowData row, IContext ctx, Map<String, Object> properties) throws PortalException {
		renderRowStart(out, row, ctx, properties); {
			for(ColumnData column : row.getColumnsTyped()) {
				renderColumn(out, helper, column, ctx, properties);
			}
		} renderRowEnd(out, row, ctx, properties);
	}
	
	protected void renderRowStart(Writer out, RowData row, IContext ctx, Map<String, Object> properties) throws PortalException {
		// A row with more than one column becomes a div holding a one-row table with a cell per
		// column; a row with one column is a plain div.
		boolean useTable = row.getColumnsTyped().size() > 1;
		boolean absolute = false;
		String rowCssClass = getRowCssClass();
		String width = row.getLayoutProperty("width");
		// Invalid lengths are treated as absent, so they affect neither the style nor the height
		// choices below.
		if(!CSSUtils.isValidLength(width)) {
			width = null;
		}
		String height = row.getLayoutProperty("height");
		if(!CSSUtils.isValidLength(height)) {
			height = null;
		}
		boolean emptyHeight = StringTools.isEmpty(height);
		// For example "50%" is a percentage height and "200px" a pixel height; an empty height is
		// neither.
		boolean percentageHeight = !emptyHeight && height.endsWith("%");
		boolean pixelHeight = !emptyHeight && !percentageHeight;
		String left = row.getLayoutProperty("left");
		if(!CSSUtils.isValidLength(left)) {
			left = null;
		} else {
			// A valid left or top makes the row absolute, which adds the portlet-row-floater
			// class.
			absolute = true;
		}
		String top = row.getLayoutProperty("top");
		if(!CSSUtils.isValidLength(top)) {
			top = null;
		} else {
			absolute = true;
		}
		String cssClass = HTMLUtils.quote(row.getLayoutProperty("cssClass"));
		String cssStyle = row.getLayoutProperty("cssStyle");
		// A style in which RE_UNSAFE_CSS_CONTENT finds a match is dropped whole; any other style
		// is HTML-quoted before it is written.
		if(cssStyle != null && ScriptSafeHTMLSerializer.RE_UNSAFE_CSS_CONTENT.matcher(cssStyle).find()) {
			cssStyle = null;
		} else {
			cssStyle = HTMLUtils.quote(cssStyle);
		}
		String bgImage = row.getLayoutProperty("bgImage");
		
	try {
		out.write("<div");
		if(!StringTools.isEmpty(rowCssClass) || !StringTools.isEmpty(cssClass) || absolute) {
			out.write(" class=\"");
			out.write(rowCssClass);
			if(!StringTools.isEmpty(cssClass)) {
				if(!StringTools.isEmpty(rowCssClass)) {
					out.write(" ");
				}
				out.write(cssClass);
			}			
			if(absolute) {
				out.write(" portlet-row-floater");
			}
			out.write("\"");
		}
		// In a table row a pixel height goes on the table's height attribute instead of the div
		// style, so a row with only "200px" and two columns gets no style attribute on its div.
		if(percentageHeight || (pixelHeight && !useTable) || !StringTools.isEmpty(cssStyle) || !StringTools.isEmpty(bgImage) || !StringTools.isEmpty(left) || !StringTools.isEmpty(top) || !StringTools.isEmpty(width)) {
			out.write(" style=\"");
			if(!StringTools.isEmpty(width)) {
				out.write("width:"); out.write(width); out.write(";");
			}
			if(percentageHeight || (pixelHeight && !useTable)) {
				out.write("height:"); out.write(height); out.write(";");
			}
			if(!StringTools.isEmpty(left)) {
				// Under a right-to-left direction the left offset is written as a right offset,
				// mirroring the position.
				if("rtl".equals(properties.get(PROP_DIRECTION))) {
					out.write("right:");
				} else {
					out.write("left:");
				}
				out.write(left); out.write(";");
			}
			if(!StringTools.isEmpty(top)) {
				out.write("top:"); out.write(top); out.write(";");
			}
			if(!StringTools.isEmpty(bgImage)) {
				// bgImage names a skin client property; the resolved URL is passed through the
				// current response's encodeURL and quoted, and nothing is written if the skin
				// returns an empty value.
				String imageUrl = getSkinMechanics().getCurrentClientProperty(ctx, bgImage);
				if(!StringTools.isEmpty(imageUrl)) {
					HttpServletResponse response = PortalServlet.getCurrentResponse();
					imageUrl = HTMLUtils.quote(response.encodeURL(imageUrl));
					out.write("background-image:url("); out.write(imageUrl); out.write(");");
				}
			}
			if(!StringTools.isEmpty(cssStyle)) {
				out.write(cssStyle);
			}
			out.write("\"");
		}
		if(useTable) {
			// Closes the div start tag and opens the table; the final ">" below closes either the
			// tr or the div tag.
			out.write(">\n<table");
			if(pixelHeight) {
				out.write(" height=\"");
				out.write(height);
				out.write("\"");
			}
			if(isTableLayoutFixed(row)) {
				out.write(" style=\"table-layout: fixed;\" ");
			}
			out.write("><tr");
		}
		out.write(">\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	// The layout is fixed when every column has a valid non-percentage width, or every column such
	// a height; widths "200px" and "300px" give true, while "200px" and "40%" with no heights give
	// false.
	private boolean isTableLayoutFixed(RowData row) {
		boolean fixedWidth = true;
		boolean fixedHeight = true;
		for(ColumnData cd : row.getColumnsTyped()) {
			String width = cd.getLayoutProperty("width");
			if(width == null || (!CSSUtils.isValidLength(width) || width.endsWith("%"))) {
				fixedWidth = false;
			}
			String height = cd.getLayoutProperty("height");
			if(height == null || (!CSSUtils.isValidLength(height) || height.endsWith("%"))) {
				fixedHeight = false;
			}
		}
		return fixedWidth || fixedHeight;
	}
	
	protected void renderRowEnd(Writer out, RowData row, IContext ctx, Map<String, Object> properties) throws PortalException {
		// Uses the same column-count rule as renderRowStart, so the end tags always match the
		// start tags.
		boolean useTable = row.getColumnsTyped().size() > 1;
		
	try {
		if(useTable) {
			out.write("</tr></table>\n");
		}
		out.write("</div>\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	// CSS classes, overridable by subclasses

	protected String getRowCssClass() {
		return "portlet-row";
	}

	// Only portlets and nested rows are rendered; any other column item type is skipped.
	protected void renderColumn(Writer out, PortletHelper helper, ColumnData column, IContext ctx, Map<String, Object> properties) throws PortalException {
		renderColumnStart(out, column, ctx, properties); {
			for(IColumnItem item : column.getItemsTyped()) {
				if(item instanceof PortletData) {
					PortletData portlet = (PortletData)item;
					renderPortlet(out, helper, portlet, ctx, properties);
				} else if(item instanceof RowData) {
					RowData row = (RowData)item;
					renderRow(out, helper, row, ctx, properties);
				}
			}
		} renderColumnEnd(out, column, ctx, properties);
	}
	
	protected void renderColumnStart(Writer out, ColumnData column, IContext ctx, Map<String, Object> properties) throws PortalException {
		// Whether this column is a table cell depends on the parent row's column count, the same
		// rule renderRowStart uses.
		boolean useTable = column.getRow().getColumnsTyped().size() > 1;
		String columnCssClass = getColumnCssClass();
		String width = column.getLayoutProperty("width");
		if(!CSSUtils.isValidLength(width)) {
			width = null;
		}
		// Only the exact value "false" for wrap disables wrapping; a missing value keeps normal
		// wrapping.
		boolean nowrap = "false".equals(column.getLayoutProperty("wrap"));
		String align = column.getLayoutProperty("align");
		// Values outside the allowed CSS sets are dropped; an invalid or missing valign defaults
		// to "top" in table cells and to none in divs.
		if(!CSSUtils.TEXT_ALIGN_VALUES.contains(align)) {
			align = null;
		}
		String valign = column.getLayoutProperty("valign");
		if(!CSSUtils.VERTICAL_ALIGN_VALUES.contains(valign)) {
			valign = useTable ? "top" : null;
		}
		String cssClass = HTMLUtils.quote(column.getLayoutProperty("cssClass"));
		String cssStyle = column.getLayoutProperty("cssStyle");
		if(cssStyle != null && ScriptSafeHTMLSerializer.RE_UNSAFE_CSS_CONTENT.matcher(cssStyle).find()) {
			cssStyle = null;
		} else {
			cssStyle = HTMLUtils.quote(cssStyle);
		}
		String bgImage = column.getLayoutProperty("bgImage");
		
	try {
		if(useTable) {
			out.write("<td");
		} else {
			out.write("<div");
		}
		if(!StringTools.isEmpty(columnCssClass) || !StringTools.isEmpty(cssClass)) {
			out.write(" class=\"");
			out.write(columnCssClass);
			if(!StringTools.isEmpty(cssClass)) {
				if(!StringTools.isEmpty(columnCssClass)) {
					out.write(" ");
				}
				out.write(cssClass);
			}
			out.write("\"");
		}
		// In a table cell valign is never empty, so the style attribute is always written there; a
		// valid align is then written with it as text-align.
		if(!StringTools.isEmpty(cssStyle) || !StringTools.isEmpty(bgImage) || nowrap || !StringTools.isEmpty(width) || (!useTable && !StringTools.isEmpty(align)) || !StringTools.isEmpty(valign)) {
			out.write(" style=\"");
			if(!StringTools.isEmpty(bgImage)) {
				String imageUrl = getSkinMechanics().getCurrentClientProperty(ctx, bgImage);
				if(!StringTools.isEmpty(imageUrl)) {
					HttpServletResponse response = PortalServlet.getCurrentResponse();
					imageUrl = HTMLUtils.quote(response.encodeURL(imageUrl));
					out.write("background-image:url("); out.write(imageUrl); out.write(");");
				}
			}
			if(!StringTools.isEmpty(width)) {
				out.write("width:"); out.write(width); out.write(";");
			}
			if(nowrap) {
				out.write("white-space:nowrap;");
			}
			if(!StringTools.isEmpty(align)) {
				out.write("text-align:"); out.write(align); out.write(";");
			}
			if(!StringTools.isEmpty(valign)) {
				out.write("vertical-align:"); out.write(valign); out.write(";");
			}
			if(!StringTools.isEmpty(cssStyle)) {
				out.write(cssStyle);
			}
			out.write("\"");
		}
		out.write(">\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	protected void renderColumnEnd(Writer out, ColumnData column, IContext ctx, Map<String, Object> properties) throws PortalException {
		// The same parent-row column count as renderColumnStart decides between closing a td and
		// closing a div.
		boolean useTable = column.getRow().getColumnsTyped().size() > 1;

	try {
		if(useTable) {
			out.write("</td>");
		} else {
			out.write("</div>");
		}
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	// CSS classes, overridable by subclasses

	protected String getColumnCssClass() {
		return "portlet-column";
	}
	
	// Initializes the portlet bean to read its window state; the result adds the portlet-minimized
	// class in renderPortletStart.
	protected boolean isMinimizedPortlet(PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties) throws PortalException {
		IPortletBean portletBean = helper.getInitializedBean(ctx, portlet, true);
		IPortletControllerBean pcb = portletBean.getControllerBean();
		return WindowState.MINIMIZED.equals(pcb.getWindowState());
	}
	
	// return the first maximized portlet and stop looking
	protected PortletData findMaximizedPortlet(PortletHelper helper, IContext ctx, Map<String, Object> properties) throws PortalException {
		// Portlets are checked in the order getContentMetadataPortlets returns them, so if two
		// report MAXIMIZED the earlier one wins.
		for(PortletData portlet : getContentMetadataPortlets(helper)) {
			IPortletBean portletBean = helper.getInitializedBean(ctx, portlet, true);
			IPortletControllerBean pcb = portletBean.getControllerBean();
			if(WindowState.MAXIMIZED.equals(pcb.getWindowState())) {
				return portlet; 
			}
		}
		
		return null;
	}
	
	// Renders the maximized portlet exactly like any other; renderPortletStart and
	// renderPortletBodyStart recognise it through PROP_MAXIMUS and drop its position and size.
	protected void renderMaximizedPortlet(Writer out, PortletHelper helper, IContext ctx, Map<String, Object> properties, PortletData portlet) throws PortalException {
		renderPortlet(out, helper, portlet, ctx, properties);
	}
	
	// Writes the container, border, titlebar and body in nested order; failures inside the border
	// are caught and rendered as error content, so the border and container divs are still closed.
	protected void renderPortlet(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties) throws PortalException {
		renderPortletStart(out, helper, portlet, ctx, properties); {
			renderPortletBorderStart(out, helper, portlet, ctx, properties); try {
				// We need to initialize the bean to get any portlet errors
				IPortletBean bean = null;
				// When the bean cannot be initialized the titlebar is still written before the
				// exception is rethrown, and the outer catch then renders the error inside the
				// border.
				try {
					// acquire bean
					bean = helper.getInitializedBean(ctx, portlet, true);
				} catch(PortalException pe) {
					// render titlebar
					renderPortletTitlebar(out, helper, portlet, ctx, properties);
					// throw exception
					throw pe;
				}
				// render titlebar
				renderPortletTitlebar(out, helper, portlet, ctx, properties);				
				renderPortletBodyStart(out, helper, portlet, ctx, properties); {
					try {
						Reader content = null;
						// The JSP out writer is stored in page scope (scope 1); content must go to
						// this method's out, so it is checked first.
						PageContext pageContext = (PageContext)ctx.getAttribute("pageContext", IContext.SCOPE_REQUEST);
						Object oldOut = pageContext.getAttribute("javax.servlet.jsp.jspOut", 1);
						// If out already is the current JSP writer the content is rendered
						// directly; otherwise a pooled JspWriter wrapping out with a
						// 4096-character buffer is installed for the call.
						if((out != null) && out.equals(oldOut)) {
							content = helper.renderContent(ctx, portlet, true);
						} else {
							IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
							IPresentationManager presentationManager = webApplication.getPresManager();
							Jsp jsp = (Jsp)presentationManager.getComponent(JSP);
							JspWriter jspWriter = jsp.getPoolBoy().acquireWriter(out, 4096);
							try {
								pageContext.setAttribute("javax.servlet.jsp.jspOut", jspWriter, 1);
								content = helper.renderContent(ctx, portlet, true);
							} finally {
								jsp.getPoolBoy().releaseWriter(jspWriter);
								// The previous JSP writer is restored, or the attribute removed if
								// there was none, so later page output is not sent to the released
								// pooled writer.
								if(oldOut == null) {
									pageContext.removeAttribute("javax.servlet.jsp.jspOut", 1);
								} else {
									pageContext.setAttribute("javax.servlet.jsp.jspOut", oldOut, 1);
								}
							}
						}
						// Content returned as a reader is copied to out after rendering; content
						// written straight through the JSP writer needs no copy.
						if(content != null) {
							FileUtil.copyWriter(content, out);
						}
					} catch(Exception e) {
						GlobalErrorException.handleGlobalErrorException(e);
						logger.info(e.getMessage(),e);
						renderPortletError(out, e, ctx, helper);
					}
				} renderPortletBodyEnd(out, helper, portlet, ctx, properties);
			} catch(Exception e) {
				// Catches failures from bean initialization, the titlebar and the body start; the
				// error content replaces the rest of the portlet inside the border.
				GlobalErrorException.handleGlobalErrorException(e);
				logger.info(e.getMessage(),e);
				renderPortletError(out, e, ctx, helper);
			} renderPortletBorderEnd(out, helper, portlet, ctx, properties);
		} renderPortletEnd(out, helper, portlet, ctx, properties);
	}
	
	// Computes the container div classes and style; a portlet is positioned like a row, but a
	// maximized portlet loses its left, top and width.
	protected void renderPortletStart(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties) throws PortalException {
		boolean absolute = false;
		String portletCssClass = getPortletCssClass();
		String width = portlet.getLayoutProperty("width");
		if(!CSSUtils.isValidLength(width)) {
			width = null;
		}
		String left = portlet.getLayoutProperty("left");
		if(!CSSUtils.isValidLength(left)) {
			left = null;
		} else {
			absolute = true;
		}
		String top = portlet.getLayoutProperty("top");
		if(!CSSUtils.isValidLength(top)) {
			top = null;
		} else {
			absolute = true;
		}
		// Compared by reference, so only the exact PortletData found by findMaximizedPortlet
		// counts as maximized.
		boolean maximized = properties.get(PROP_MAXIMUS) == portlet;
		if(maximized) {
			absolute = false;
			top = null;
			left = null;
			width = null;
		}
		// This initializes the portlet bean; an exception here leaves renderPortlet before any of
		// this portlet's markup is written.
		boolean minimized = isMinimizedPortlet(helper, portlet, ctx, properties);
		String cssClass = HTMLUtils.quote(portlet.getLayoutProperty("cssClass"));
		String cssStyle = portlet.getLayoutProperty("cssStyle");
		if(cssStyle != null && ScriptSafeHTMLSerializer.RE_UNSAFE_CSS_CONTENT.matcher(cssStyle).find()) {
			cssStyle = null;
		} else {
			cssStyle = HTMLUtils.quote(cssStyle);
		}
		String bgImage = portlet.getLayoutProperty("bgImage");
		
	try {
		// The caf:resizable value names the body div, whose id renderPortletBodyStart writes as
		// the portlet URI followed by "__body".
		out.write("<div id=\""); out.write(String.valueOf(portlet.getUri())); out.write("\" caf:resizable=\""); out.write(String.valueOf(portlet.getUri())); out.write("__body\"");
		if(!StringTools.isEmpty(portletCssClass) || !StringTools.isEmpty(cssClass) || absolute || maximized || minimized) {
			out.write(" class=\"");
			out.write(portletCssClass);
			if(!StringTools.isEmpty(cssClass)) {
				if(!StringTools.isEmpty(portletCssClass)) {
					out.write(" ");
				}
				out.write(cssClass);
			}
			if(absolute) {
				out.write(" portlet-floater");
			}
			if(maximized) {
				out.write(" portlet-maximized");
			}
			if(minimized) {
				out.write(" portlet-minimized");
			}
			out.write("\"");
		}
		if(!StringTools.isEmpty(cssStyle) || !StringTools.isEmpty(bgImage) || !StringTools.isEmpty(width) || !StringTools.isEmpty(left) || !StringTools.isEmpty(top)) {			
			out.write(" style=\"");
			if(!StringTools.isEmpty(width)) {
				// A pixel or unitless width is widened by three times the computed padding: with
				// "200px" and padding 20 the style says 260px, while widths in other units such as
				// "40%" are written unchanged.
				int p = calculateHorizontalPortletPadding(ctx, properties);
				if(p > 0) {
					Matcher matcher = CSSUtils.RE_LENGTH.matcher(width);
					if(matcher.matches()) {
						String units = matcher.group(2);
						if(ConvertUtils.isEmpty(units) || "px".equals(units)) {
							int w = ConvertUtils.intValue(matcher.group(1), 0);
							width = w + (p * 3) + "px";
						}
					}
				}
				
				out.write("width:"); out.write(width); out.write(";");
			}
			if(!StringTools.isEmpty(left)) {
				if("rtl".equals(properties.get(PROP_DIRECTION))) {
					out.write("right:");
				} else {
					out.write("left:");
				}
				out.write(left); out.write(";");
			}
			if(!StringTools.isEmpty(top)) {
				out.write("top:"); out.write(top); out.write(";");
			}
			// As for rows and columns, the portlet background is written only when the skin
			// returns a non-empty URL.
			if(!StringTools.isEmpty(bgImage)) {
				String imageUrl = getSkinMechanics().getCurrentClientProperty(ctx, bgImage);
				if(!StringTools.isEmpty(imageUrl)) {
					HttpServletResponse response = PortalServlet.getCurrentResponse();
					imageUrl = HTMLUtils.quote(response.encodeURL(imageUrl));
					out.write("background-image:url("); out.write(imageUrl); out.write(");");
				}
			}
			if(!StringTools.isEmpty(cssStyle)) {
				out.write(cssStyle); 
			} 
			out.write("\"");
		}
		out.write(">\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	protected void renderPortletEnd(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties) throws PortalException {
	try {
		// Closes the container div opened in renderPortletStart.
		out.write("\n</div>\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	// CSS classes, overridable by subclasses

	protected String getPortletCssClass() {
		return "portlet-container";
	}

	protected void renderPortletTitlebar(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties) throws PortalException {
	try {
		// The titlebar wrapper div is always written; its content is skipped when the layout
		// titlebar property is "false".
		out.write("<div class=\"portlet-titlebar\">\n");

		if(!"false".equals(portlet.getLayoutProperty("titlebar"))) {
			IPortletBean titlebar = helper.getTitlebar(ctx, portlet);
			Reader content = null;
			// Titlebars that write content directly need the JSP out writer pointed at out, using
			// the same swap and restore as the portlet body.
			if(titlebar.isDirectContentOutputEnabled()) {
				PageContext pageContext = (PageContext)ctx.getAttribute("pageContext", IContext.SCOPE_REQUEST);
				Object oldOut = pageContext.getAttribute("javax.servlet.jsp.jspOut", 1);
				if((out != null) && out.equals(oldOut)) {
					content = titlebar.getContent();
				} else {
					IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
					IPresentationManager presentationManager = webApplication.getPresManager();
					Jsp jsp = (Jsp)presentationManager.getComponent(JSP);
					JspWriter jspWriter = jsp.getPoolBoy().acquireWriter(out, 4096);
					try {
						pageContext.setAttribute("javax.servlet.jsp.jspOut", jspWriter, 1);
						content = titlebar.getContent();
					} finally {
						jsp.getPoolBoy().releaseWriter(jspWriter);
						if(oldOut == null) {
							pageContext.removeAttribute("javax.servlet.jsp.jspOut", 1);
						} else {
							pageContext.setAttribute("javax.servlet.jsp.jspOut", oldOut, 1);
						}
					}
				}
			} else {
				content = titlebar.getContent();
			}
			if(content != null) {
				FileUtil.copyWriter(content, out);
			}
		}

		out.write("</div>\n");
	} catch(Exception e) {
		throw new PortalException(e);
	}
	}
	
	protected void renderPortletBorderStart(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties) throws PortalException {
		// Only the exact value "false" turns the border or titlebar off; a missing property keeps
		// both on.
		boolean border = !"false".equals(portlet.getLayoutProperty("border"));
		boolean titlebar = !"false".equals(portlet.getLayoutProperty("titlebar"));

	try {
		out.write("<div class=\"portlet-border");
			if(!border) {
				out.write(" no-border");
			}
			if(!titlebar) {
				out.write(" no-titlebar");
			}
			out.write("\">\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	protected void renderPortletBorderEnd(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties) throws PortalException {
	try {
		out.write("</div>\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	protected void renderPortletBodyStart(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties) throws PortalException {
		// Here minimization comes from the layout property "minimized", not from the window state
		// that isMinimizedPortlet reads; it only suppresses the body height.
		boolean minimized = "true".equals(portlet.getLayoutProperty("minimized"));
		String width = portlet.getLayoutProperty("width");
		if(!CSSUtils.isValidLength(width)) {
			width = null;
		}
		String height = portlet.getLayoutProperty("height");
		if(!CSSUtils.isValidLength(height) || minimized) {
			height = null;
		}
		boolean maximized = properties.get(PROP_MAXIMUS) == portlet;
		if(maximized) {
			height = null;
			width = null;
		}

	try {
		out.write("<div class=\"portlet-body-border\">\n");
		// Five empty decoration divs are written before the body div in every portlet.
		out.write("<div class=\"portlet-body-l\"></div>");
		out.write("<div class=\"portlet-body-r\"></div>");
		out.write("<div class=\"portlet-body-b\"></div>");
		out.write("<div class=\"portlet-body-lb\"></div>");
		out.write("<div class=\"portlet-body-rb\"></div>");
		out.write("\n<div id=\""); out.write(String.valueOf(portlet.getUri())); out.write("__body\" class=\"portlet-body\"");
			if(!StringTools.isEmpty(width) || !StringTools.isEmpty(height)) {
				out.write(" style=\"");
				if(!StringTools.isEmpty(width)) {
					out.write("width:"); out.write(width); out.write(";");
				}
				if(!StringTools.isEmpty(height)) {
					out.write("height:"); out.write(height); out.write(";");
				}
				out.write("\"");
			}
			// Opens an inner div; renderPortletBodyEnd closes it, then the body div, then the
			// body-border div.
			out.write("><div>\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	protected void renderPortletBodyEnd(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties) throws PortalException {
	try {
		out.write("</div></div>\n");
		out.write("</div>\n");
	} catch(IOException ioe) {
		throw new PortalException(ioe);
	}
	}
	
	// Stores the exception in the context's exception bean and writes the error portlet's content,
	// as returned by that portlet's mechanics, into out.
	protected void renderPortletError(Writer out, Exception e, IContext ctx, PortletHelper helper) throws PortalException {
		IExceptionBean exceptionBean = getErrorManager().getExceptionBean(ctx);
		exceptionBean.setException(e);
		IPortletBean bean = helper.getErrorBean(ctx);
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IPortletMechanics pm = (IPortletMechanics)mm.getMechanics(bean.getPortletThingID());
		Reader content = pm.getPortletContent(bean, ctx);
		try {
			FileUtil.copyWriter(content, out);
		} catch(IOException ioe) {
			throw new PortalException(ioe);
		}
	}
	
	// Loads the stored page for the user, then changes the in-memory copy in order: workspace
	// override, default or wrapped layout, personalization, hobo placement and right-to-left
	// mirroring.
	protected PageData getPageData(IThingID folderId, IContext ctx) throws PortalException {
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IFolderMechanics mech = (IFolderMechanics)mm.getMechanics(folderId);
		PageData page = mech.getPageData(folderId, ctx.getUserID());
		
		Object attribute = null;
		// The session key is "tempWorkspace" followed by the folder ID; any value that is not
		// PageData is ignored.
		if((attribute = ctx.getAttribute("tempWorkspace" + folderId, IContext.SCOPE_SESSION)) != null && attribute instanceof PageData) {
			// a temporary workspace copy of the page takes precedence
			page = (PageData)attribute;
		}
		
		List<RowData> rows = page.getRowsTyped();
		// A page with no rows or floaters gets the default layout, unless its freeForm layout
		// property is "true", in which case it stays empty.
		if(rows.isEmpty() && page.getFloatersTyped().isEmpty() && !"true".equals(page.getLayoutProperty("freeForm"))) {
			buildDefaultPageLayout(page, ctx); // does not save to model
		} else if(rows.size() > 1 && !rows.get(0).hasLayoutProperty("top")) {
			// nest all the rows in a single column of one main row
			RowData mainRow = new RowData();
			ColumnData mainColumn = new ColumnData();
			mainRow.addColumn(mainColumn);
			for(RowData row : rows) {
				mainColumn.addItem(row);
			}
			// Rows are removed from the last index down, so removing one does not shift the
			// indices still to be removed.
			for(int i = rows.size() - 1; i >= 0; i--) {
				page.removeRow(i);
			}
			page.addRow(mainRow);
		}
		
		// Admin sessions personalize the page with the admin user ID from the user service instead
		// of the session's user.
		if(ctx.isAdminSession()) {
			IThingID userID = folderId.getMetaContext().getUserService().getAdminUserID();
			mech.personalizePageData(folderId, userID, page);
		} else {
			mech.personalizePageData(folderId, ctx.getUserID(), page);
		}
		// Runs after personalization so hobos are placed against the final rows and columns.
		layoutHoboPortlets(page, ctx); // does not save to model
		realign(page, ctx);
		return page;
	}

	// Tries the default layout for the folder's type, then the generic default, and if neither
	// yields a URI builds one row with a 40% and a 60% column.
	protected void buildDefaultPageLayout(PageData page, IContext ctx) throws PortalException {
		IThingID defaultLayout = null;
		
		if(page.getUri() instanceof IThingID) {
			IThingID folderId = (IThingID)page.getUri();
			String xtype = folderId.getMetaContext().getXTypeService().getXTypeName(folderId.getXTypeID());
			defaultLayout = (IThingID)PortalSystem.getPortalSystem().acquireURI(DEFAULT_XTYPE_LAYOUT + xtype);
		}
			
		if(defaultLayout == null) {
			defaultLayout = (IThingID)PortalSystem.getPortalSystem().acquireURI(DEFAULT_LAYOUT);
		}
			
		if(defaultLayout != null) {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IFolderMechanics mech = (IFolderMechanics)mm.getMechanics(defaultLayout);
			PageData defaultPage = mech.getPageData(defaultLayout, ctx.getUserID());
			// Copies the default page's layout properties, rows, floaters and hobos onto this page
			// object only.
			page.addLayoutProperties(defaultPage.getLayoutProperties());
			for(RowData row : defaultPage.getRowsTyped()) {
				page.addRow(row);
			}
			for(PortletData portlet : defaultPage.getFloatersTyped()) {
				page.addFloater(portlet);
			}
			for(PortletData portlet : defaultPage.getHobosTyped()) {
				page.addHobo(portlet);
			}
		} else {
			RowData row = new RowData();
			page.addRow(row);
			ColumnData column = new ColumnData();
			column.setLayoutProperty("width", "40%");
			column.setLayoutProperty("attributes", "thin,left,one");
			row.addColumn(column);
			column = new ColumnData();
			column.setLayoutProperty("width", "60%");
			column.setLayoutProperty("attributes", "thick,right,two");
			row.addColumn(column);
		}
	} 
	
	// On a free-form page (no rows, or a first row with a top) hobos become floaters; otherwise
	// each hobo is added to the column that has fewest items at that moment.
	protected void layoutHoboPortlets(PageData page, IContext ctx) throws PortalException {
		List<RowData> rows = page.getRowsTyped();
		if(rows.isEmpty() || rows.get(0).hasLayoutProperty("top")) {
			// Put hobos on the page as floaters so they are not discarded
			int leftOffset = 0;
			int topOffset = 0;
			// Iterates over a copy because removeHobo changes the list being walked.
			for(PortletData portlet : new ArrayList<PortletData>(page.getHobosTyped())) {
				// move to floaters
				page.removeHobo(portlet);
				page.addFloater(portlet);
				// offset each unpositioned floater so they do not sit exactly on top of each other
				String left = portlet.getLayoutProperty("left");
				if(StringTools.isEmpty(left)) {
					// Only unpositioned portlets advance the counters: two hobos without left get
					// 10px and 20px, while one with its own left keeps it and leaves the counter
					// unchanged.
					leftOffset += FLOATER_HOBO_X_OFFSET;
					left = new StringBuilder().append(String.valueOf(leftOffset)).append("px").toString();
					portlet.setLayoutProperty("left", left);
				}
				String top = portlet.getLayoutProperty("top");
				if(StringTools.isEmpty(top)) {
					topOffset += FLOATER_HOBO_Y_OFFSET;
					top = new StringBuilder().append(String.valueOf(topOffset)).append("px").toString();
					portlet.setLayoutProperty("top", top);
				}
			}
		} else {
			ColumnData least = findColumnWithLeastPortlets(rows);
			// move each hobo to the column with the fewest items
			for(PortletData portlet : new ArrayList<PortletData>(page.getHobosTyped())) {
				// Recomputed for each hobo so they spread out: with columns holding 2 and 0 items,
				// the first two hobos go to the empty column and the third to the first column,
				// since ties keep the earlier column.
				least = findColumnWithLeastPortlets(rows);
				page.removeHobo(portlet);
				least.addItem(portlet);			
			}
		}		
	}
	
	// Searches nested rows inside each column before the column itself and returns the column with
	// the fewest items; ties keep the column found first, and no rows gives null.
	protected ColumnData findColumnWithLeastPortlets(List<RowData> rows) {
		ColumnData least = null;
		
		for(RowData row : rows) {
			for(ColumnData column : row.getColumnsTyped()) {
				ColumnData subleast = findColumnWithLeastPortlets(column.getRowsTyped());
				if(subleast != null) {
					if(least == null || least.getItemsTyped().size() > subleast.getItemsTyped().size()) {
						least = subleast;
						continue;
					}
				}
				if(least == null || least.getItemsTyped().size() > column.getItemsTyped().size()) {
					least = column;
				}
			}
		}
		
		return least;
	}
	
	protected void realign(PageData page, IContext ctx) throws PortalException {
		// Mirroring happens only when the skin's direction text is "rtl"; any other value leaves
		// the alignment as stored.
		String dir = getSkinMechanics().getCurrentRawProperty(ctx, "dir/text");
		if("rtl".equals(dir)) {
			List<RowData> rows = page.getRowsTyped();
			realign(rows);
		}
	}
	
	// Swaps left and right column alignment at every nesting depth, nested rows first; other
	// alignments such as center are unchanged.
	protected void realign(List<RowData> rows) throws PortalException {
		for(RowData row : rows) {
			for(ColumnData column : row.getColumnsTyped()) {
				realign(column.getRowsTyped());
				String align = column.getAlign();
				if("left".equals(align)) {
					column.setAlign("right");
				} else if("right".equals(align)) {
					column.setAlign("left");
				}
			}
		}
	}
	
	// Returns twice the summed horizontal portlet padding in pixels from the skin, read once per
	// properties map; left "5px" with no right doubles to 10 and returns 20, padding "4" gives 8
	// and returns 16, and non-pixel units count as 0.
	protected int calculateHorizontalPortletPadding(IContext ctx, Map<String, Object> properties) throws PortalException {
		// the computed padding is cached in the properties
		Integer calculated = (Integer)properties.get(CALCULATED_HORIZONTAL_PORTLET_PADDING);
		if(calculated != null) {
			return calculated;
		}
		
		int p = 0;
		String paddingLeft = getSkinMechanics().getCurrentRawProperty(ctx, "sizes/portlet-padding-left");
		String padding = getSkinMechanics().getCurrentRawProperty(ctx, "sizes/portlet-padding");
		if(!ConvertUtils.isEmpty(paddingLeft)) {
			Matcher matcher = CSSUtils.RE_LENGTH.matcher(paddingLeft);
			if(matcher.matches()) {
				String units = matcher.group(2);
				if(ConvertUtils.isEmpty(units) || "px".equals(units)) {
					p = ConvertUtils.intValue(matcher.group(1), 0);
				}
			}
			String paddingRight = getSkinMechanics().getCurrentRawProperty(ctx, "sizes/portlet-padding-right");	
			if(!ConvertUtils.isEmpty(paddingRight)) {
				Matcher matcherR = CSSUtils.RE_LENGTH.matcher(paddingRight);
				if(matcherR.matches()) {
					String units = matcherR.group(2);
					if(ConvertUtils.isEmpty(units) || "px".equals(units)) {
						p += ConvertUtils.intValue(matcherR.group(1), 0);
					}
				}
			} else {
				p *= 2;
			}
		} else if(!ConvertUtils.isEmpty(padding)) {
			Matcher matcher = CSSUtils.RE_LENGTH.matcher(padding);
			if(matcher.matches()) {
				String units = matcher.group(2);
				if(ConvertUtils.isEmpty(units) || "px".equals(units)) {
					p = ConvertUtils.intValue(matcher.group(1), 0) * 2;
				}
			}
		}
		p = p * 2;
		properties.put(CALCULATED_HORIZONTAL_PORTLET_PADDING, new Integer(p));
		return p;
	}

	protected IErrorManager getErrorManager() throws PortalException {
		// The error manager is fetched from the web application on each call rather than kept in a
		// field.
		IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
		return webApplication.getErrorManager();
	}

	protected ISkinMechanics getSkinMechanics() throws PortalException {
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		// Looked up by a fixed mechanics name on each call; direction, background images and
		// padding all come from this skin.
		return (ISkinMechanics)mm.getMechanics("wm_xt_skin");
	}
}
