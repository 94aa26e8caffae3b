/*
 * Callback that the dispatch thread creates by class name and hands each delivered event.
 */
package com.talrero.rtl.dbqueue;

public interface IDbQueueListener {

	public void onEvent( IDbQueueEvent event );
}
