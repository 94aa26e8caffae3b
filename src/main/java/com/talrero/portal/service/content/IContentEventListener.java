/*
 * Callback for ContentEvent; AsyncProcessor invokes it on its worker thread.
 */
package com.talrero.portal.service.content;

public interface IContentEventListener
{
	public void onContentEvent(ContentEvent event);
}
