package com.talrero.portal.framework.mech.theme;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.framework.presentation.INBSPage;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.io.IOException;

/*
 * Skin component mechanics is an interface to a set of base mechanics extension functionality that some component
 * of it provides function to other components of a non-special nature.  This is a bit of a catch-all interface, any
 * mechanics specific to the layout, look and feel, and ui-navigation of the webapp should be in here.
 *
 */
public interface ISkinComponentMechanics extends IMechanics
{

    /*
     * Property Accessors
     */

    /**
     * The bulk of the work here is based on a titlebar component that has page state as well as other fun stuff.
     * The defaultSystemURI collection is a simple one based titlebar to use.  See portal.xml for more details.
     *
     * @return
     */
    public IURI getTitlebarURI(INBSPage page,IPresentationData presentationData) throws PortalException;

    /**
     * The base mechanics that goes with the associated titlebar defined by the titlebar default system URI collection.
     *
     * @param page
     * @param titlebarURI
     * @return
     */
    public IViewableMechanics getTitlebarMechanics(INBSPage page,IURI titlebarURI) throws PortalException;

    /**
     * The view associated with the associated titlebar defined by the titlebar default system URI collection.
     *
     * @param page
     * @param titlebarURI
     * @param titlebarMechanics
     * @param principal
     * @return
     * @throws PortalException
     */
    public IView getTitlebarView(INBSPage page,IURI titlebarURI,IViewableMechanics titlebarMechanics,IPrincipalData principal) throws PortalException;



    /**
     * This method indicates if the default titlebar view is versioned.
     *
     * @param page
     * @param titlebarMechanics
     * @param titlebarView
     * @return
     * @throws PortalException
     */
    public boolean isTitlebarViewVersioned(INBSPage page,IViewableMechanics titlebarMechanics,IView titlebarView) throws PortalException;
    /**
     * This method indicates if the default titlebar view is locked and the assumption here is that the page action
     * is the 'lock' action.
     *
     * @param page
     * @param titlebarMechanics
     * @param titlebarView
     * @return
     * @throws PortalException
     */
    public boolean isTitlebarViewLocked(INBSPage page,IViewableMechanics titlebarMechanics,IView titlebarView) throws PortalException;

    /**
     * This method indicates the username of the lock holder
     *
     * @param page
     * @param titlebarMechanics
     * @param titlebarView
     * @return
     * @throws PortalException
     */
    public String getTitlebarViewLockedBy(INBSPage page,IViewableMechanics titlebarMechanics,IView titlebarView) throws PortalException;

    /**
     * Return the pixel size to print the given titlebar widget to.  The named widgets have their resepctive<p>
     * sizes defined in the configuration file (portal.xml).  A zero width results in the original
     * widget size being returned
     *
     * @param page INBSPage, needs to provide the current page portal object.
     * @param name String, the name of the widget to find the width for.
     * @param browserBean The results depend on the browser type
     * @return The pixel size of the panel (or null for the original size);
     * @exception PortalException An exception occurred.
     */
    public String getTitlebarWidgetPixelWidth(INBSPage page,String name,IBrowserBean browserBean)
        throws PortalException;


    /**
     * In some conditions when going "prev" the current form data gets cleared.  This method will determine
     * if the page is in one of these conditions (or if there is no data to submit at all).
     *
     * @param page
     * @return
     */
    public boolean showSubmitPrev( INBSPage page ) throws PortalException;


    /**
     * Mirrors showSubmitPrev for the "next" submit control, and tells whether the page should show
     * it.
     */
    public boolean showSubmitNext( INBSPage page ) throws PortalException;

    /**
     * In some sub-sequence page flow conditions,
     * like when using a prev button and dynamic lists of data,
     * it might be a better idea to show no submit at all.
     *
     * @param page
     * @return
     */
    public boolean showSubmitFinish( INBSPage page ) throws PortalException;

    /**
     * In some sub-sequence page flow conditions
     * like when using a prev button and dynamic lists of data
     * it might be a better idea to show no cancel at all.
     *
     * @param page
     * @return
     */
    public boolean showSubmitCancel( INBSPage page ) throws PortalException;



    /**
     * This method indicates if the associated component should display a search box for its data.
     *
     * @param page
     * @return
     */
    public boolean showListSearch(INBSPage page,IPagingCookie cookie) throws PortalException;

    /**
     * This method indicates if the associated component should display any position information for it's data list.
     *
     * @param page
     * @return
     */
    public boolean showListPosition(INBSPage page,IPagingCookie cookie) throws PortalException;

    /**
     * This method indicates if the associated component should display next/prev buttons specific to data list page
     * cycling.
     *
     * @param page
     * @return
     */
    public boolean showListNextPrev(INBSPage page,IPagingCookie cookie) throws PortalException;

    /**
     * This method indicates if the associated component should display a button for each page of this data list.
     *
     * @param page
     * @return
     */
    public boolean showListPage(INBSPage page,IPagingCookie cookie) throws PortalException;


    /**
     * The print methods write markup for a paged list to the page output, so they can throw
     * IOException as well as PortalException.
     */
    public void printListQuery(INBSPage page,IPagingCookie cookie) throws PortalException, IOException;

    public void printListStart(INBSPage page,IPagingCookie cookie) throws PortalException, IOException;

    public void printListEnd(INBSPage page,IPagingCookie cookie) throws PortalException, IOException;

    public void printListTotal(INBSPage page,IPagingCookie cookie) throws PortalException, IOException;


    /**
     * Tells whether an earlier page exists, which guards printing of the backward link.
     */
    public boolean canListPageBackward(INBSPage page,IPagingCookie cookie) throws PortalException;

    /**
     * Tells whether a later page exists, which guards printing of the forward link.
     */
    public boolean canListPageForward(INBSPage page,IPagingCookie cookie) throws PortalException;

    public void printListPageBackwardLink(INBSPage page,IPagingCookie cookie) throws PortalException, IOException;

    public void printListPageForwardLink(INBSPage page,IPagingCookie cookie) throws PortalException, IOException;

    /**
     * First, last and current page numbers bound the page-link loop, and each number is passed to
     * printListPageLink as targetPage.
     */
    public int getListFirstPage(INBSPage page,IPagingCookie cookie) throws PortalException;

    public int getListLastPage(INBSPage page,IPagingCookie cookie) throws PortalException;

    public int getListCurrentPage(INBSPage page,IPagingCookie cookie) throws PortalException;

    /**
     * Writes a link to one page of the list; targetPage is expected to lie between the first and
     * last page.
     */
    public void printListPageLink(INBSPage page,IPagingCookie cookie, int targetPage) throws PortalException, IOException;


    /**
     * Tells whether the list can be sorted by a column before a sort link is printed.
     */
    public boolean canListSortByColumn(INBSPage page,IPagingCookie cookie) throws PortalException;

    /**
     * Tells whether the list is currently sorted by this column.
     */
    public boolean isListSortCurrent(INBSPage page,IPagingCookie cookie) throws PortalException;

    /**
     * Tells whether the current sort direction can be reversed.
     */
    public boolean isListSortTogglable(INBSPage page,IPagingCookie cookie) throws PortalException;

    /**
     * Writes the sort link for the column described by the cookie.
     */
    public void printListSortLink(INBSPage page,IPagingCookie cookie) throws PortalException, IOException;

}
