/*
 * Declares a content service, a named component and view that stores content and addresses it by
 * URI. Callers create an empty store with createContent, fill it through the IContentStore
 * setters, then bind it under a parent URI to get its content URI. bindAsync does the same and
 * reports through a listener. lookup, copy, destroy and the list methods work on existing URIs and
 * roots, and every content operation declares MetaException.
 */
package com.talrero.portal.service.content;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;

import org.w3c.dom.Element;

public interface IContentService extends IComponent, IView 
{
	// This prop is true if this is the default content service.
	String PROP_DEFAULT = "default";

	/**
	 * Property names read alongside PROP_DEFAULT above.
	 */
	String PROP_AVAILABLE = "available";
	
	String PROP_ROOT = "root";
	
	/**
	 * If set on JVM start, this property requests to reset the content service
	 * (both licensed content service as well as the the temporary one)
	 * E.g. -Dwebmethods.service.content.reset=true
	 */
	String CONTENT_SERVICE_RESET_FLAG = "webmethods.service.content.reset";
	
	String PROPERTIES_ROOT_NAME = "ROOT";
	
	public IContentStore    createContent()                                             throws MetaException;
	public IContentURI      bind          (IURI parent, IContentStore handle)           throws MetaException;
	/**
	 * Asynchronous form of bind; AsyncProcessManager.asyncBind shows the pattern, running bind on
	 * a cloned service in a new thread and sending start and finish events to the listener.
	 */
	public IContentURI      bindAsync     (IURI parent, IContentStore handle,
										   IContentEventListener listener)            throws MetaException;
	public IContentStore    lookup        (IURI location)                               throws MetaException;
	public IContentStore    lookup        (IURI location, String filename)              throws MetaException;
	/**
	 * nameFilter is an array of names; its matching rules live in the implementation.
	 */
	public IContentURI      copy          (IURI src, IURI dest, String[] nameFilter)    throws MetaException;
	public void             createRoot    (IURI location)                               throws MetaException;
	public boolean          destroy       (IURI location)                               throws MetaException;
	public void             destroyRoot   (IURI location)                               throws MetaException;
	public IURI             generateContentURI (String filename, String rootType) throws MetaException;
	public IContentURI[]    listRoots     (IURI location)                               throws MetaException;
	public IContentURI[]    listContents  (IURI location)                               throws MetaException;
	
	public int registerEventListener(Object listener) throws MetaException;
	public void unregisterEventListener(Object cookie) throws MetaException;
	
	public boolean enableNotification(int operation, boolean notify) throws MetaException;
	
	/**
	 * AsyncProcessManager hands the clone, not this service, to the background AsyncProcessor.
	 */
	public IContentService cloneService() throws MetaException;
	
	public boolean isAvailable();

	public String getContentServiceName();
	
	/**
	 * Both overloads return an IContentURI, which also exposes the service name, local path, file
	 * name, extension and mime type.
	 */
	public IContentURI acquireURI(String uri);
	
	public IContentURI acquireURI(IURI uri);
	
	public void updateConfiguration(IThingID thing_ID, Element e) throws MetaException;
}
