package com.talrero.portal.service.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * Paging state for a list query: the window shown, the sort, and the owner and resource it was
 * built for.
 */
public interface IPagingCookie
{
    /**
     * These two strings are the accepted values for the sort order.
     */
    public static final String ASCENDING  = "ascending";
    public static final String DESCENDING = "descending";

    /**
     * Actions for moving through pages; refresh is 0x03, which equals next and previous OR-ed
     * together.
     */
    public static final int ACTION_NEXT     = 0x01;
    public static final int ACTION_PREVIOUS = 0x02;
    public static final int ACTION_REFRESH  = 0x03;

    public boolean hasPrevious();

    public boolean hasNext();

    /**
     *
     * @return Index that the first view relates to
     */
    public int getStart();

    /**
     *
     * @param start Index that the first view relates to
     */
    public void setStart(int start);

    /**
     *
     * @return Index that the last view relates to
     */
    public int getEnd();

    /**
     *
     * @param end Index that the last view relates to
     */
    public void setEnd(int end);

    /**
     *
     * @return Total number of views
     */
    public int getTotal();

    /**
     *
     * @param total Total number of views
     */
    public void setTotal(int total);

    /**
     *
     * @return Page size
     */
    public int getPageSize();

    /**
     *
     * @param pageSize Page size
     */
    public void setPageSize(int pageSize);

    /**
     *
     * @return Current page index
     */
    public int getPageIndex();

    /**
     *
     * @param pageIndex Current page index
     */
    public void setPageIndex(int pageIndex);

    /**
     *
     * @return Total number of page
     */
    public int getPageCount();

    /**
     *
     * @return Sort column
     */
    public String getSort();

    /**
     *
     * @param sort  Sort column
     */
    public void setSort(String sort);

    /**
     *
     * @return Sort order
     */
    public String getOrder();

    /**
     *
     * @param order  Sort order
     */
    public void setOrder(String order);

    /**
     *
     * @return True if in ASCENDING order
     */
    public boolean getOrderAtoZ();

    /**
     *
     * @return Resource ID
     */
    public IURI getResourceID();

    /**
     *
     * @param resourceID  Resource ID
     */
    public void setResourceID(IURI resourceID);

    /**
     *
     * @return View type
     */
    public String getView();

    /**
     *
     * @param view View type
     */
    public void setView(String view);

    /**
     *
     * @return User ID
     */
    public IThingID getUserID();

    /**
     *
     * @param userID  User ID
     */
    public void setUserID(IThingID userID);

    /**
     *
     * @return Query string
     */
    public String getQueryString();

    /**
     *
     * @param queryString  Query string
     */
    public void setQueryString(String queryString);

    /**
     * Bumps forward to the next page.
     */
    public void pageForward() throws PortalException;

    /**
     * Bumps back to the preceding page.
     */
    public void pageBackward() throws PortalException;

    /**
     * Lets go of whatever the cookie holds once paging is done.
     */
    public void release();
}
