package com.talrero.common.search.results;

/**
 * Interface indicates that the result action should be handled via static or runtime loading of a portion fixed by an Ajax method call.  The action
 * should not change the current page and use a modified or normal layout:method command to a method the page is configured to use.
 *
 */
public interface IInlineResultActionInfo extends IResultActionInfo {
}
