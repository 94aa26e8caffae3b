package com.talrero.common.search.results;

/**
 * Interface indicates that the result action should be handled via generation of a popup window.  Sometimes because the action
 * should not change the current page and use a modified or normal layout:popup command to a method the page is configured to use.
 *
 */
public interface IPopupResultActionInfo extends IResultActionInfo {
	/**
	 * Return value, indicating -1 or defined number of pixels (symbol-less) for the popup width to be used.
	 *
	 * @return non-positive popup window width or number of pixels for popup window
	 */
	public int getPopupWidth();

	/**
	 * Return value, indicating -1 or defined number of pixels (symbol-less) for the popup height to be used.
	 *
	 * @return non-positive popup window height or number of pixels for popup window
	 */
	public int getPopupHeight();
}
