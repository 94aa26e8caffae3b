/*
 * Backs a list-of-links portlet by turning its stored string properties into typed settings, with
 * a fallback value for each one. The list's root folder comes from the bean's item first, then the
 * rootFolder property, then the folder.public alias. The selected item comes from the selectedItem
 * property, or current.resource when that is empty, and is resolved through PortalSystem into an
 * IThingID. The cache key combines the current resource's database ID with the visual style and
 * the two window flags, so each combination is cached separately. shouldFilter checks a thing's
 * keywords against the configured filter keyword.
 */
package com.talrero.portal.portlet.impl.wm_listoflinks;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.portlet.beans.PseudoPortletBean;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

public class ListOfLinks extends PseudoPortletBean {
	private static final long serialVersionUID = 6840577437536823669L;

	public static final String PROPERTY_LIMIT = "limit";
	public static final String PROPERTY_ROOT_FOLDER = "rootFolder";
	public static final String PROPERTY_SELECTED_ITEM = "selectedItem";
	// default to false
	public static final String PROPERTY_SHOW_SELECTED_ITEM = "showSelectedItem";

	public static final String PROPERTY_NEW_WINDOW = "newWindow";
	public static final String PROPERTY_REUSE_WINDOW = "reuseWindow";
	public static final String PROPERTY_LINK_TYPE = "linkType";
	public static final String PROPERTY_TRUNCATE = "truncate";

	public static final String PROPERTY_FILTERKEYWORD = "filterKeyword";

	public String getLayout() {
		// With the default visual style of 1 this gives "widget1"; style 3 gives "widget3".
		return "widget" + getVisualStyle();
	}

	protected StringBuffer getCacheKeyParams(StringBuffer buf)
			throws PortalException {
		// The database ID is added only when the current resource is an IThingID, so other
		// resources share a key for the same style and window flags.
		IContext ctx = ContextFactory.acquireContext(true);
		IURI uri = ctx.getCurrentResource();

		if (uri instanceof IThingID) {
			IThingID thingId = (IThingID) uri;
			buf.append(thingId.getDbID());
		}

		// Append the style and window behavior
		buf.append(getVisualStyle());
		// Each flag adds exactly one character, and false maps to 's' in both positions. For
		// example, ID 42, style 2, newWindow true and reuseWindow false give "422ns" before the
		// superclass adds its part.
		buf.append(getNewWindow() ? 'n' : 's');
		buf.append(getReuseWindow() ? 'r' : 's');

		return super.getCacheKeyParams(buf);
	}

	public boolean shouldFilter(IThingID thingID) throws PortalException {
		// Returns true only when a filter keyword is set, the thing has keywords, and those
		// keywords contain the filter keyword as a case-sensitive substring. For example,
		// "news,sports" contains "sport", so it returns true. The thing is loaded only when a
		// filter keyword exists.
		String filterKeyword = getFilterKeyword();

		if (StringTools.isEmpty(filterKeyword)) {
			return false;
		} else {
			String keywords = thingID.getThing().getKeywords();

			if (StringTools.isEmpty(keywords)) {
				return false;
			} else {
				if (keywords.indexOf(filterKeyword) == -1) {
					return false;
				}
			}
		}

		return true;
	}

	public int getPageSize(int defaultValue) {
		// The limit property wins, and the superclass page size, computed from defaultValue, is
		// only the fallback.
		return getPropertyAsInt(PROPERTY_LIMIT, super.getPageSize(defaultValue));
	}

	public String getListViewTargetURI() {
		// The list view targets the same folder that getRootFolder resolves.
		return getRootFolder();
	}

	public String getRootFolder() {
		String targetId = getItem();
		// An empty item means no item was supplied, so the configured root folder is tried next.
		if ("".equals(targetId)) {
			targetId = getPropertyAsString(PROPERTY_ROOT_FOLDER, "");
		}
		if ("".equals(targetId)) {
			targetId = "folder.public";
		}
		return targetId;
	}

	public String getSelectedItem() {
		// An empty property falls back to the current.resource alias, so by default the page's own
		// resource is the selected item.
		String targetId = getPropertyAsString(PROPERTY_SELECTED_ITEM);
		if ("".equals(targetId)) {
			targetId = "current.resource";
		}
		return targetId;
	}

	public IThingID getSelectedItemID() throws PortalException {
		IURI selectedId = PortalSystem.getPortalSystem().acquireURI(
				getSelectedItem());

		// Returns null when the alias does not resolve to an IThingID.
		if (selectedId instanceof IThingID) {
			return (IThingID) selectedId;
		}

		return null;
	}

	public boolean getShowSelectedItem() {
		return getPropertyAsBoolean(PROPERTY_SHOW_SELECTED_ITEM, false);
	}

	public String getBasePagingLink(IView item, IViewableMechanics mechanics,
			IPagingCookie cookie) throws Exception {
		String containerLink = mechanics.getLink(item.getURI());
		StringBuffer pagingLink = new StringBuffer(256);

		pagingLink.append(containerLink);
		// The separator depends on whether the container link already has a query string. "/f/x"
		// becomes "/f/x?view=2", while "/f/x?a=1" becomes "/f/x?a=1&view=2".
		pagingLink.append(containerLink.indexOf("?") == -1 ? "?" : "&");
		pagingLink.append("view=");
		pagingLink.append(cookie.getView());
		pagingLink.append("&returnUrl=currentRequestURL");
		pagingLink.append("&hiddenRequest=true");

		return pagingLink.toString();
	}

	public int getTruncate() {
		return getPropertyAsInt(PROPERTY_TRUNCATE, 50);
	}

	public String getLinkType() {
		return getPropertyAsString(PROPERTY_LINK_TYPE, "basic");
	}

	public void setLinkType(String value) {
		setProperty(PROPERTY_LINK_TYPE, value);
	}

	public int getVisualStyle() {
		// Uses a literal key with a fallback of 1, and its value also feeds getLayout and the
		// cache key.
		return getPropertyAsInt("visualStyle", 1);
	}

	public void setVisualStyle(String value) {
		setProperty("visualStyle", value);
	}

	public boolean getNewWindow() {
		return getPropertyAsBoolean(PROPERTY_NEW_WINDOW, false);
	}

	public void setNewWindow(String value) {
		setProperty(PROPERTY_NEW_WINDOW, value);
	}

	public boolean getReuseWindow() {
		return getPropertyAsBoolean(PROPERTY_REUSE_WINDOW, false);
	}

	public void setReuseWindow(String value) {
		setProperty(PROPERTY_REUSE_WINDOW, value);
	}

	public void setFilterKeyword(String value) {
		setProperty(PROPERTY_FILTERKEYWORD, value);
	}

	public String getFilterKeyword() throws PortalException {
		// An empty string is returned as null, so callers see null whenever no filter keyword is
		// configured.
		String strValue = getPropertyAsString(PROPERTY_FILTERKEYWORD, null);
		if (StringTools.isEmpty(strValue)) {
			return null;
		}
		return strValue;
	}
}
