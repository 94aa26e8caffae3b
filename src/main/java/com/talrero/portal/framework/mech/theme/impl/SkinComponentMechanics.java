/*
 * Registers as an OSGi theme component and gives skin pages helpers for title bars, submit buttons
 * and paged lists. The title bar path runs in a fixed order: getTitlebarURI resolves the resource,
 * getTitlebarMechanics maps it to viewable mechanics, getTitlebarView builds the user's view, and
 * the versioned and lock checks read that view. Each step returns null when the one before it
 * failed, and callers pass that result to the next step. The list helpers read an IPagingCookie
 * and page properties to decide which controls appear. The link methods print a base URL through
 * printPagingCookieLink and then append a command and its arguments.
 */
package com.talrero.portal.framework.mech.theme.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.framework.mech.theme.ISkinComponentMechanics;
import com.talrero.portal.framework.presentation.INBSPage;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.HTMLEncoder;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Publishing under both ISkinComponentMechanics and IMechanics lets the component be found as a
 * skin helper and as general mechanics; immediate makes it activate at once rather than on first
 * lookup.
 */
@Component(service={ISkinComponentMechanics.class,IMechanics.class}, property= {"name:String=wm_xt_skin_component","category:String=theme"}, immediate=true)
public class SkinComponentMechanics extends Mechanics implements ISkinComponentMechanics 
{
    /**
     * @see com.talrero.portal.mech.impl.Mechanics#activate(Map)
     */
    @Override
	@Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        // Activation and deactivation only delegate to the base Mechanics, so this class keeps no
        // state of its own.
        super.activate(config);
    }
    /**
     * @see com.talrero.portal.mech.impl.Mechanics#deactivate()
     */
    @Override
	@Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

	public IURI getTitlebarURI (INBSPage page, IPresentationData pdo)
		throws PortalException
	{                                                                                
        // A page-level title_bar_resource overrides the presentation's resource URI, which is the
        // default here.
        String resource = page.getString("title_bar_resource",String.valueOf(pdo.getResourceURI()));
        IURI uri = null;
        try
        {
            // Any exception from resolving the resource is caught, so a bad resource gives a null
            // URI rather than an error, and the later title bar steps then return null or false.
            uri = PortalSystem.getPortalSystem().acquireURI(resource);
        }
        catch (Exception e)
        {
            // an unresolvable resource leaves the uri null
        }
        return uri;
    }
	
	public IViewableMechanics getTitlebarMechanics (INBSPage page, IURI uri)
		throws PortalException
	{
	    IViewableMechanics mechanics = null;
        if (uri != null)
        {
            // The manager comes from the component provider here, while printPagingCookieLink uses
            // getManager() from the base class.
            IMechanicsManager mechMan =
                PortalSystem.getComponentProvider(
                    IMechanicsManager.class);
	    
    	    // get the mechanics object for the uri
    	    IMechanics m = mechMan.getMechanics(uri);
    	    // Mechanics that exist but cannot render a view are treated the same as none found.
    	    if (m instanceof IViewableMechanics)
    	    {
    	        mechanics = (IViewableMechanics)m;
    	    }
        }
	    return mechanics;
	}
	
	public IView getTitlebarView (INBSPage page, IURI uri, IViewableMechanics mechanics, IPrincipalData auth)
		throws PortalException
	{
	    IView view = null;
	    if (mechanics != null)
        {
	        // The view is built for the signed-in principal's user ID, so auth must be non-null
	        // when mechanics is present.
	        view = mechanics.view(uri, auth.getUserID());
        }
	    return view;
	}
	
    public boolean isTitlebarViewVersioned (
	    INBSPage page,
	    IViewableMechanics mechanics, 
	    IView view)     
	    throws PortalException
	{
	    // Both type checks must pass before the casts; when mechanics is versionable, view must be
	    // non-null because its URI is read.
	    if (mechanics instanceof IVersionableMechanics && view.getURI() instanceof IThingID)
        {
	        return ((IVersionableMechanics)mechanics).isVersioned((IThingID)view.getURI());
        }
	    return false;
	}
	
	public boolean isTitlebarViewLocked ( 
	    INBSPage page,
	    IViewableMechanics mechanics, 
	    IView view) 
	    throws PortalException
	{
	    if (mechanics instanceof IVersionableMechanics && view.getURI() instanceof IThingID)
        {
	        return ((IVersionableMechanics)mechanics).isCheckedOut((IThingID)view.getURI());
        }
	    return false;
	}
	
	public String getTitlebarViewLockedBy ( 
	    INBSPage page,
	    IViewableMechanics mechanics,
	    IView view) 
        throws PortalException
	{
	    if (mechanics instanceof IVersionableMechanics && view.getURI() instanceof IThingID)
        {
	        IVersionableMechanics vm = ((IVersionableMechanics)mechanics);
	        IThingID itemId = (IThingID)view.getURI();
	        // An empty string, never null, means the item is not checked out or no user is
	        // recorded for the checkout.
	        if (vm.isCheckedOut(itemId))
	        {
	            IThingID userId = vm.getCheckedOutBy(itemId);
	            if (userId != null)
	            {
	                return userId.toString();
	            }
	        }
        }
	    return "";
	}
	
	public String getTitlebarWidgetPixelWidth (
	    INBSPage page,
	    String pxWidth,
	    IBrowserBean browser)
	    throws PortalException
	{
		// Worked example on an ns4 browser: "120px" gives 120 - 4 = 116, printed as "116px"; a
		// bare "120" gives 120 - 3 = 117. Any percentage, such as "50%", becomes "100%" on every
		// browser, and other browsers get other values unchanged. A value that is not a number
		// throws NumberFormatException.
		int gif_size = 4;
		if(pxWidth.endsWith("%"))
			return "100%";
		else if(browser.isType("ns4")) {
			String pxConst = "px";
			int nsTitleWidth = 0;
			if(pxWidth.endsWith(pxConst)){
				int nsidx = pxWidth.lastIndexOf(pxConst);
				nsTitleWidth = Integer.parseInt(pxWidth.substring(0,nsidx));
				nsTitleWidth = nsTitleWidth - gif_size;
				pxWidth = String.valueOf(nsTitleWidth);
				pxWidth = pxWidth.concat(pxConst);
			}
			else {
				nsTitleWidth = Integer.parseInt(pxWidth);
				nsTitleWidth = nsTitleWidth - (gif_size - 1);
				pxWidth = String.valueOf(nsTitleWidth);
			}
		}
		return pxWidth;
	}

    public boolean showSubmitPrev (INBSPage page) 
    	throws PortalException 
    {
        // Only the exact string "true" turns these buttons on; a missing property means hidden.
        return "true".equals(page.getString("property_submit_prev", "false"));
    }
    
    public boolean showSubmitNext (INBSPage page) 
    	throws PortalException  
    {
        return "true".equals(page.getString("property_submit_next", "false"));
    }
    
    public boolean showSubmitFinish (INBSPage page) 
    	throws PortalException 
    {
        // Finish is shown by default and is hidden only when access is not "true" or
        // property_submit is "none".
        return ("true".equals(page.getString("property_submit_hasAccess", "true")) && 
                !"none".equals(page.getString("property_submit","")));
    }
    
    public boolean showSubmitCancel (INBSPage page)
    	throws PortalException
    {
        // The default is a localized message, so the cancel button shows unless the page sets the
        // property to "none".
        return !"none".equals(page.getString("property_submit_cancel", PortalSystem.localizeMessage(Ui.class, "POP.013.0018", null, false)));
    }
    
    public boolean showListSearch (INBSPage page, IPagingCookie cookie)
    	throws PortalException
    {
        // Search, position and next/prev controls each need a cookie and an explicit "true" page
        // property.
        return (cookie != null &&
                "true".equals(page.getString("showSearch", "false")));
    }
    
    public boolean showListPosition (INBSPage page, IPagingCookie cookie)
    	throws PortalException
    {
        return (cookie != null &&
                "true".equals(page.getString("showPosition", "false")));
    }
    
    public boolean showListNextPrev (INBSPage page, IPagingCookie cookie)
    	throws PortalException
    {
        return (cookie != null && 
                "true".equals(page.getString("showNextPrev", "false")));
    }
    
    public boolean showListPage (INBSPage page, IPagingCookie cookie)
    	throws PortalException
    {
        // The page count shows by default, but only with a positive current index and more than
        // one page.
        return (cookie != null && 
                cookie.getPageIndex() > 0 &&
                cookie.getPageCount() > 1 &&
                "true".equals(page.getString("showPageCount", "true")));
    }
    
    public void printListQuery (INBSPage page, IPagingCookie cookie)
        throws PortalException, IOException
    {
        // Unlike the show methods, the print methods need a non-null cookie. The query is
        // HTML-encoded straight to the page's "out" writer.
        String query = cookie.getQueryString();    
        if (query != null)
        {
            Writer out = (Writer)page.get("out");
            HTMLEncoder.encoder().encode(query.toCharArray(), out);
        }
    }
    
    public void printListStart (INBSPage page, IPagingCookie cookie)
    	throws PortalException, IOException
    {
        // An empty range (end of 0) prints 0 as the start, so an empty list reads "0 - 0" rather
        // than "1 - 0".
        page.print(cookie.getEnd() > 0 ? cookie.getStart() : 0);
    }
    
    public void printListEnd (INBSPage page, IPagingCookie cookie)
    	throws PortalException, IOException
    {
        page.print(cookie.getEnd());
    }
    
    public void printListTotal (INBSPage page, IPagingCookie cookie)
    	throws PortalException, IOException
    {
        page.print(cookie.getTotal());
    }
        
    public boolean canListPageBackward (INBSPage page, IPagingCookie cookie)
        throws PortalException
    {
        return cookie != null && cookie.hasPrevious();
    }
    
    public boolean canListPageForward (INBSPage page, IPagingCookie cookie)
        throws PortalException
    {
        return cookie != null && cookie.hasNext();
    }
    
    
    public void printListPageBackwardLink (INBSPage page, IPagingCookie cookie)
    	throws PortalException, IOException
    {
        // check to see if the link is valid
        if (cookie != null && cookie.getResourceID() != null)
        {
            // The base link already carries view, returnUrl and hiddenRequest, so each command is
            // added with "&".
            printPagingCookieLink(page, cookie);
            page.print("&command=");
            page.print("pageBackward");
        }
    }
    
    public void printListPageForwardLink (INBSPage page, IPagingCookie cookie)
    	throws PortalException, IOException
    {
        // check to see if the link is valid
        if (cookie != null && cookie.getResourceID() != null)
        {
            printPagingCookieLink(page, cookie);
            page.print("&command=");
            page.print("pageForward");
        }
    }
    
    public int getListFirstPage (INBSPage page, IPagingCookie cookie)
        throws PortalException 
    {
        // Builds a window of at most 10 page numbers around the current page and returns its first
        // page. Worked example with 20 pages at index 8: first = 4, last = 12, a width of 9; the
        // loop raises last to 13, giving pages 4 to 13. At index 19: first = 15, last = 20; last
        // cannot grow, so first drops to 11, giving pages 11 to 20.
        int pageCount = cookie.getPageCount();
        int pageIndex = cookie.getPageIndex();
        int maxPages = pageCount > 10 ? 10 : pageCount;
        int firstPage = pageIndex > 5 ? pageIndex - 5 + 1 : 1;
        int lastPage = pageCount > pageIndex + 5 - 1 ?
            pageIndex + 5 - 1 : pageCount;
        // The loop ends because each pass widens the window on one side, and maxPages never
        // exceeds pageCount.
        while (lastPage - firstPage + 1 < maxPages)
        {
            if (lastPage < pageCount)
            {
                lastPage++;
            }
            if (lastPage - firstPage + 1 < maxPages && firstPage > 1)
            {
                firstPage--;
            }
        }
        return firstPage;
    }
    
    public int getListLastPage (INBSPage page, IPagingCookie cookie)
        throws PortalException 
    {
        // Repeats the window calculation in getListFirstPage and returns its other end, so the two
        // must change together or the page list will be inconsistent.
        int pageCount = cookie.getPageCount();
        int pageIndex = cookie.getPageIndex();
        int maxPages = pageCount > 10 ? 10 : pageCount;
        int firstPage = pageIndex > 5 ? pageIndex - 5 + 1 : 1;
        int lastPage = pageCount > pageIndex + 5 - 1 ?
            pageIndex + 5 - 1 : pageCount;
        while (lastPage - firstPage + 1 < maxPages)
        {
            if (lastPage < pageCount)
            {
                lastPage++;
            }
            if (lastPage - firstPage + 1 < maxPages && firstPage > 1)
            {
                firstPage--;
            }
        }
        return lastPage;
    }
    
    public int getListCurrentPage (INBSPage page, IPagingCookie cookie)
        throws PortalException 
    {
        // Without a cookie the current page is 0, which matches no page number in the window.
        return cookie != null ? cookie.getPageIndex() : 0;
    }
    
    public void printListPageLink (
        INBSPage page, IPagingCookie cookie, int pageNumber)
        throws PortalException, IOException
    {
        // check to see if the link is valid
        if (cookie != null && cookie.getResourceID() != null)
        {
            printPagingCookieLink(page, cookie);
            page.print("&command=");
            page.print("setPagingCookie");
            page.print("&start=");
            // page numbers are relative to 1
            page.print((pageNumber - 1) * cookie.getPageSize() + 1);
        }
    }
    
    public boolean canListSortByColumn (INBSPage page, IPagingCookie cookie)
    	throws PortalException
    {
        // we have to...
        // 1. have a valid cookie
        // 2. specify a sort on the request
        return (cookie != null && 
                !page.getString("sort", "").equals(""));
    }
    
    public boolean isListSortCurrent (INBSPage page, IPagingCookie cookie)
    	throws PortalException
    {
        // The column is current when the requested sort key equals the cookie's active sort.
        return (cookie != null && 
                page.getString("sort", "").equals(cookie.getSort()));
    }
    
    public boolean isListSortTogglable (INBSPage page, IPagingCookie cookie)
    	throws PortalException
    {
        return (cookie != null && 
                "toggle".equals(page.getString("order", "")) &&
                (isListSortCurrent(page, cookie)));
    }
    
    public void printListSortLink (INBSPage page, IPagingCookie cookie)
        throws PortalException, IOException
    {
        // check to see if the link is valid
        if (cookie != null && cookie.getResourceID() != null)
        {
            printPagingCookieLink(page, cookie);
            page.print("&command=");
            page.print("setPagingCookie");
            // A different column sends its URL-encoded sort key. The current column flips the
            // order only when togglable, so A-to-Z becomes "descending". Otherwise only the
            // command is sent.
            if (!isListSortCurrent(page, cookie))
            {
                // set the sort to the specified sort key
                page.print("&sort=");
                page.print(URLEncoder.encode(page.getString("sort", ""), "UTF-8"));
            }
            else if (isListSortTogglable(page, cookie))
            {
                // toggle the order
                page.print("&order=");
                page.print(cookie.getOrderAtoZ() ? "descending" : "ascending");
            }
        }
    }
    
    // -- utility methods -------------------------------------------------
    
    /**
     * Creates a link to the cookie's resource ID.
     */
    protected void printPagingCookieLink (INBSPage page, IPagingCookie cookie)
        throws PortalException, IOException
    {
        if (cookie != null && cookie.getResourceID() != null)
        {
            // The mechanics for the cookie's resource supply the link; resources without viewable
            // mechanics print nothing here.
            IMechanics mechanics = getManager().getMechanics(cookie.getResourceID());
            if (mechanics instanceof IViewableMechanics)
            {
                String link = ((IViewableMechanics)mechanics).getLink(cookie.getResourceID());
                // The separator depends on whether the link already has a query string: "/page"
                // gets "?view=", while "/page?id=1" gets "&view=".
                String symbol = (link.indexOf("?") == -1) ? "?" : "&";
                page.print(link);
                page.print(symbol);
                page.print("view=");
                page.print(cookie.getView());
                page.print("&returnUrl=currentRequestURL");
                page.print("&hiddenRequest=true");
            }
        }
    }
}
