/*
 * Runs a wizard whose pages are the portlet controller's layouts in index order. Back navigation
 * uses a stack of visited layout names: it is cached in m_flowPath and stored as a String array in
 * the controller bean's "flowPath" property. next pushes the current layout when the page changes,
 * and prev pops it. start, finish and cancel clear the history, and finish and cancel also return
 * to layout 0 and set the controller's return URL.
 */
package com.talrero.portal.framework.portlet.beans;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Ui;

import java.util.Stack;

/**
 * Used to generate a wizard portlet whose pages are the layouts
 * of the portlet controller.
 **/
public class JspWizardPortletBean extends JspPortletBean {

	private static final long serialVersionUID = -1457182120688225134L;

	public static final String PROPERTY_FLOW_PATH = "flowPath";
	
	/**
	 * Cached until release(); every change must be written back through setFlowPath to reach the
	 * stored property.
	 */
	private Stack<String> m_flowPath = null;
	
	@Override
	public void release() {
		if (m_flowPath != null) {
			m_flowPath.clear();
		}
		m_flowPath = null;
		super.release();
	}
	
	protected void onFinish() throws PortalException {
		// do nothing.
	}
	
	/**
	 * Default branching: the next page is the layout at the current index plus one. An override
	 * may return any layout name, or the current one to stay put.
	 */
	protected String onNext() throws PortalException {
		String name = getControllerInfo().getLayout(
			getLayoutInfo().getIndex() + 1 ).getName();

		return name ;
	}

	public Stack<String> getFlowPath() throws PortalException {
		if ( m_flowPath == null ) {
			// The stored array is bottom-first, so pushing in array order rebuilds the stack:
			// ["a","b"] gives a stack whose pop returns "b".
			String[] paths = getPropertyAsStringArray(PROPERTY_FLOW_PATH, null);
			m_flowPath	= new Stack<String>();						
			if ( paths != null && paths.length > 0 ) {
				for( int i= 0;i <paths.length;i++ ) {
					m_flowPath.push( paths[i] );
				}
			}
		}
		return m_flowPath;
	}

	public void setFlowPath(Stack<String> flowPath) throws PortalException  {
		// A null or empty stack clears the stored property instead of storing an empty array.
		if ( flowPath != null && !flowPath.empty() ) {
			String[] paths = new String[ flowPath.size() ];
			// Copies the stack into the array, keeping the bottom of the stack at index 0; the
			// stack that was passed in stays as it is.
			for( int i = paths.length - 1; i >= 0 ;i-- ) 
				paths[i] = flowPath.get(i).toString(); 
			getControllerBean().setProperty(PROPERTY_FLOW_PATH, paths);
		}
		else {
			getControllerBean().setProperty(PROPERTY_FLOW_PATH, null);
		}
	}

	public int getTotalPageCount() throws PortalException {
		return getControllerInfo().getLayouts().length;
	}

	public int getCurrentPage() throws PortalException {
		return getLayoutInfo().getIndex();
	}

	protected void setCurrentPage(String currentPage) throws PortalException {
		getControllerBean().setLayout(currentPage);
	}
	
	protected void setCurrentPage(int currentPage) throws PortalException {
		getControllerBean().setLayout(getControllerInfo().getLayout( currentPage ).getName());
	}

	public boolean hasNext() throws PortalException {
		// Pages are indexed 0 to n-1: with 3 layouts, indexes 0 and 1 have a next page and index 2
		// shows finish.
		return getCurrentPage() < ( getTotalPageCount() - 1);
	}
	
	public boolean hasPrev() throws PortalException {
		// Depends on recorded history, not on the index, so after a branch prev returns to the
		// page actually visited before.
		return !getFlowPath().empty();
	}
	
	public boolean hasFinish() throws PortalException {
		return getCurrentPage() == ( getTotalPageCount() - 1);
	}
	
	public boolean hasCancel() throws PortalException {
		return true; 
	}
	
	public String getCancelCaption() throws PortalException {
		return localizeMessage(Ui.class, "POP.013.0027", null, false);
	}
	
	public String getFinishCaption() throws PortalException {
		return localizeMessage(Ui.class, "POP.013.0095", null, false);
	}
	
	public void start() throws PortalException {
		setFlowPath( null );
	}	
		
	public void next() throws PortalException {
		String nextPage = onNext();
		// History grows only when the page really changes, so staying on the same layout adds no
		// entry.
		if ( !getLayout().equals( nextPage ) ) {
			getFlowPath().push( getLayout() );
			setFlowPath( getFlowPath() );
		}
		setCurrentPage(nextPage);
	}
	
	public void prev() throws PortalException {
		
		// Stack.pop throws EmptyStackException on an empty history; call this only when hasPrev()
		// is true.
		String prevPage = getFlowPath().pop();		
		setFlowPath( getFlowPath() );
		setCurrentPage(prevPage);
	}
	
	public void finish() throws PortalException {
		// onFinish runs before the reset, so it still sees the last page and the full history.
		onFinish();
		setCurrentPage(0);				
		setFlowPath(null);
		getControllerBean().setReturnUrl(getFinishUrl());
	}

	@Override
	public void cancel() throws PortalException {
		setCurrentPage(0);		
		setFlowPath(null);
		getControllerBean().setReturnUrl(getCancelUrl());
	}
}
