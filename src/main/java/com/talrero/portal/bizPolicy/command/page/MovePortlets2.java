package com.talrero.portal.bizPolicy.command.page;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.ColumnData;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.RowData;
import com.talrero.portal.mech.storage.page.impl.PageParserHandler;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.init.InitializationException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Moves portlets between and within page layouts. Workflow is not supported.
 */
@Component(service= ICommand.class, property = {
		"name:String=" + MovePortlets2.COMMAND_NAME,
		"category:String=page",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
		}, immediate = true)
public class MovePortlets2 extends Command {
		
	/*
	 * Command name
	 */
	public static final String COMMAND_NAME = "movePortlets";
			
	public MovePortlets2() {
		super();
	}

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		return false;
	}
	
	@Override
	protected String getCommandBeanClassName() {
		return MovePortlet2CommandBean.class.getName();
	}

	@Override
	public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException {
		MovePortlet2CommandBean bean = (MovePortlet2CommandBean) super.createBean(context, properties);
		try {
			bean.setSpecialProperties(properties);
		}
		catch (Exception e) { // catches PortalException and RunTimeExceptions.
			throw new BizException(e, COMMAND_NAME);
		}
		return bean;
	}

	@Override
	public Class<?> getReturnType() {
		return void.class;
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		MovePortlet2CommandBean bean = (MovePortlet2CommandBean) commandBean;
		movePortlets(context, bean.getPages());
			//no return value
		return null;
	}
	
	/*
	 * move portlets on the supplied pages around according to the attached PortletData/ColumnData hierarchy
	 */
	public void movePortlets(IContext context, List<PageData> pages) throws BizException {
		try {
			// Unchanged pages are dropped first, so access checks, events and writes only touch
			// pages whose layout differs; an empty result still fires the success event for no
			// pages.
			pages = getChangedPages(context, pages);
			checkAccess(context, pages);
			if(initiateWorkflow(context, pages)) {
				return;
			}
			execute(context, pages);			
		}
		catch (PortalAccessException pae) {
			fireDeniedEvent(context, pages);
			throw new BizException(pae, COMMAND_NAME);
		}		
		catch (Exception e) {
			fireFailedEvent(context, pages);
			throw new BizException(e, COMMAND_NAME);			
		}
		// Reached only when nothing above threw or returned early; an early return for workflow
		// fires no event.
		fireSuccessEvent(context, pages);
	}
	
	/*
	 * merge changes to pages into database
	 */
	protected void execute(IContext context, List<PageData> pages) throws PortalException {
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		
		//
		// copy original pages from server's perspective, so we can double-check some user 
		// assumptions, such as whether a cached portlet/hobo is being added to a new page.
		//
		List<PageData> originalPages = new ArrayList<PageData>(pages.size());
		// Snapshot taken before any moveThing call, so portlets that leave a page can still be
		// found in their source page's layout afterwards.
		for (Iterator<PageData> i = pages.iterator(); i.hasNext(); ) {
			PageData newPage = i.next();
			IThingID pageId = (IThingID) newPage.getUri();
			IFolderMechanics fm = (IFolderMechanics) mm.getMechanics(pageId);
			PageData originalPage = fm.getPageData(pageId, context.getUserID());
			fm.personalizePageData(pageId, context.getUserID(), originalPage);
			originalPages.add(originalPage);
		}
		//
		// change parents for portlets and hobos from one page to another
		//
		for (Iterator<PageData> i = pages.iterator(); i.hasNext(); ) {
			PageData page = i.next();
			for (Iterator<PortletData> j = page.listPortlets(new ArrayList<PortletData>()).iterator(); j.hasNext(); ) {
				PortletData portlet  = j.next();
				IThingID portletId = (IThingID) portlet.getUri();
				// Only portlets whose stored parent differs from this page are moved; reordering
				// within a page changes no parent.
				if (!portletId.getThing().getParentID().equals(page.getUri())) {
					IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(page.getUri());
					bp.moveThing(context, portletId, (IThingID) page.getUri());   // note important that we use bp for moveThing()
				}				
			}					
		}
		//
		// rerender folder layouts by:
		//		a. replacing portlets/hobos back into the old folder layout rows & columns (shallow)
		//		b. set swapped new layout file back into folder XThing
		//
		for (Iterator<PageData> i = pages.iterator(); i.hasNext(); ) {
			PageData newPage = i.next();
			IThingID pageId = (IThingID) newPage.getUri();
			IFolderMechanics fm = (IFolderMechanics) mm.getMechanics(pageId);

			PageData oldPage = fm.getPageData(pageId, context.getUserID());
			
			// try to match up old layout page with from page!
			fm.personalizePageData(pageId, context.getUserID(), oldPage);
			for (int r = 0; r < newPage.getRowsTyped().size(); r++) {
				RowData newRow = newPage.getRowsTyped().get(r);
				// The client layout may have more rows than the stored one; an empty row holding
				// one empty column is appended so that index r is valid below.
				if (r >= oldPage.getRowsTyped().size()) {
					ColumnData oldColumn = new ColumnData();
					RowData oldRow = new RowData();
					oldRow.addColumn(oldColumn);
					oldPage.addRow(oldRow);
				}
				RowData oldRow = oldPage.getRowsTyped().get(r);
				for (int c = 0; c < newRow.getColumnsTyped().size(); c++) {
					ColumnData newColumn = newRow.getColumnsTyped().get(c);
					// Same for columns: missing columns are appended empty, so a new layout never
					// loses a portlet just because the stored row was narrower.
					if (c >= oldRow.getColumnsTyped().size()) {
						ColumnData oldColumn = new ColumnData();
						oldRow.addColumn(oldColumn);				
					}
					ColumnData oldColumn = oldRow.getColumnsTyped().get(c);
					for (int p = 0; p < newColumn.getPortletsTyped().size(); p++) {
						PortletData newPortlet = newColumn.getPortletsTyped().get(p);
						// Looked up by URI in the stored page, so a portlet keeps its stored
						// attributes and only its position changes.
						PortletData oldPortlet = oldPage.findPortlet(newPortlet.getUri());
						if (oldPortlet == null) {
							// hobo from another page; need to grab from originalPages and insert into this page.
							oldPortlet = newPortlet;
							for (Iterator<PageData> j = originalPages.iterator(); j.hasNext(); ) {
								PageData originalPage = j.next();
								PortletData originalPortlet = originalPage.findPortlet(newPortlet.getUri());
								if (originalPortlet != null) {		// true if portlet in original layout file
									oldPortlet = originalPortlet;
									break;
								}
							}
						}
						else {	
							// expect to find shallow copied portlets stored as portlets or hobos
							if (oldPortlet.getColumn() != null)
								oldPortlet.getColumn().removePortlet(oldPortlet); // FIXME: need a particular type?
							else
								oldPage.removeHobo(oldPortlet);
						}
						// The portlet was detached from its previous column or from the hobo list
						// first, so inserting at index p never leaves a duplicate in the layout.
						oldColumn.addPortlet(oldPortlet, p);
					}
				}
			}
			// Written once per page, after every column has been rebuilt.
			fm.setPageData(pageId, context.getUserID(), oldPage);
		}		
	}
	
	/*
	 * handle any Trait-based workflow approvals & rejections for pages/portlets
	 * return true if workflow has been initiated; false if nothing happened
	 */
	protected boolean initiateWorkflow(IContext context, List<PageData> pages) throws PortalException {
		if (!context.getTraits().hasWorkflow())
			return false;
		// TODO: detect whether portlet has been added to another layout.
		// If so, we'll need to initiate approval or reject, depending on Traits;
		// If only rearranging, then we don't do anything.
		return false;
	}
	
	/*
	 * fire any Events related to the successful saving of pages (layouts).
	 */
	protected void fireSuccessEvent(IContext context, List<PageData> pages) throws BizException {
		if (!context.getTraits().hasEvents())
			return;
		try {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			for (Iterator<PageData> i = pages.iterator(); i.hasNext(); ) {
				PageData page = i.next();
				IThingID pageId = (IThingID) page.getUri();
				IFolderMechanics mechanics = (IFolderMechanics) mm.getMechanics(pageId);
				// Event code for a successful layout change; the failed and denied handlers use
				// 1280 and 1024.
				mechanics.fireModifyLayoutEvent(pageId, context.getUserID(), 512);	
			}	
		} 
		catch (PortalException pe) {
			throw new BizException(pe, COMMAND_NAME);
		}
	}

	/*
	 * fire any Events related to an attempt to perform this command which failed.
	 */
	protected void fireFailedEvent(IContext context, List<PageData> pages) throws BizException {
		if (!context.getTraits().hasEvents())
			return;
		try {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			for (Iterator<PageData> i = pages.iterator(); i.hasNext(); ) {
				PageData page = i.next();
				IThingID pageId = (IThingID) page.getUri();
				IFolderMechanics mechanics = (IFolderMechanics) mm.getMechanics(pageId);
				mechanics.fireModifyLayoutEvent(pageId, context.getUserID(), 1280);	
			}	
		} 
		catch (PortalException pe) {
			throw new BizException(pe, COMMAND_NAME);
		}
	}

	/*
	 * fire any Events related to an attempt to perform this command which was denied.
	 */
	protected void fireDeniedEvent(IContext context, List<PageData> pages) throws BizException {
		if (!context.getTraits().hasEvents())
			return;
		try {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			for (Iterator<PageData> i = pages.iterator(); i.hasNext(); ) {
				PageData page = i.next();
				IThingID pageId = (IThingID) page.getUri();
				IFolderMechanics mechanics = (IFolderMechanics) mm.getMechanics(pageId);
				mechanics.fireModifyLayoutEvent(pageId, context.getUserID(), 1024);	
			}	
		} 
		catch (PortalException pe) {
			throw new BizException(pe, COMMAND_NAME);
		}
	}
		
	/*
	 * check access for moving Portlets to new subfolders, as well as updating/moving portlets using pages.
	 */
	protected void checkAccess(IContext context, List<PageData> pages) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			for (Iterator<PageData> i = pages.iterator(); i.hasNext(); ) {
				PageData page = i.next();
				for (Iterator<PortletData> j = page.listPortlets(new ArrayList<PortletData>()).iterator(); j.hasNext(); ) {
					PortletData portlet  = j.next();
					IThingID portletId = (IThingID) portlet.getUri();
					IThingID oldParentId = portletId.getThing().getParentID();
					IThingID newParentId = (IThingID) page.getUri();
					// Remove access on the old parent and add access on the new one are both
					// required only when a portlet changes page.
					if (!oldParentId.equals(newParentId)) {
						IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(oldParentId);
						cm.checkRemoveChild(oldParentId, context.getUserID(), portletId.getXTypeID());
						cm = (IContainerMechanics) mm.getMechanics(newParentId);
						cm.checkAddChild(newParentId, context.getUserID(), portletId.getXTypeID());	
					}					
				}					
			}
			for (Iterator<PageData> i = pages.iterator(); i.hasNext(); ) {
				PageData newPage = i.next();
				IThingID pageId = (IThingID) newPage.getUri();
				IFolderMechanics fm = (IFolderMechanics) mm.getMechanics(pageId);
				// Every changed page needs update-content access, even when its portlets only
				// changed order.
				fm.checkUpdateContent(pageId, context.getUserID());		// check access needed to update page layout
			}			
		}
	}	
	
	/*
	 * compare old layout held by mechanics against the new layouts; return a list of pages which have changed.
	 * Note: we just check row, column, and portlet counts and portlet URIs; there may be some other aspect of a
	 * new/old layout pair which has changed, such as portlet name or column width.
	 */
	protected List<PageData> getChangedPages(IContext context, List<PageData> pages) throws PortalException {
		List<PageData> result = new ArrayList<PageData>(pages.size());
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		//
		// now compare old folder layout to new; if layout changed, add to changedPages list.
		//
		for (Iterator<PageData> i = pages.iterator(); i.hasNext(); ) {
			PageData newPage = i.next();
			IThingID pageId = (IThingID) newPage.getUri();
			IFolderMechanics fm = (IFolderMechanics) mm.getMechanics(pageId);
			PageData oldPage = fm.getPageData(pageId, context.getUserID());
			fm.personalizePageData(pageId, context.getUserID(), oldPage);
			boolean changed = false;
			// Any difference in row, column or portlet count, or in a portlet URI at the same
			// position, marks the page as changed; loops stop at the first difference.
			if (newPage.getRowsTyped().size() == oldPage.getRowsTyped().size()) {
				// rows match 1-1, now look at columns ...
				for (int r = 0; r < newPage.getRowsTyped().size() && !changed; r++) {
					RowData newRow = newPage.getRowsTyped().get(r);
					RowData oldRow = oldPage.getRowsTyped().get(r);
					if (newRow.getColumnsTyped().size() == oldRow.getColumnsTyped().size()) {
						// columns match; now look at portlets!
						for (int c = 0; c < newRow.getColumnsTyped().size() && !changed; c++) {
							ColumnData newColumn = newRow.getColumnsTyped().get(c);
							ColumnData oldColumn = oldRow.getColumnsTyped().get(c);
							if (newColumn.getPortletsTyped().size() == oldColumn.getPortletsTyped().size()) {
								// looks ok; now check portlet URIs, since we list hobos here ...
								for (int p = 0; p < newColumn.getPortletsTyped().size() && !changed; p++) {
									PortletData newPortlet = newColumn.getPortletsTyped().get(p);
									PortletData oldPortlet = oldColumn.getPortletsTyped().get(p);
									if (!newPortlet.getUri().equals(oldPortlet.getUri())) {
										changed = true;
									}
								}
							}
							else
								changed = true;
						}
					}
					else
						changed = true;
				}
			}
			else
				changed = true;
			if (changed) 			
				result.add(newPage);
		}
		return result;
	}
	
    public static class MovePortlet2CommandBean extends CommandBean {   
    	private static final long serialVersionUID = -4183333114736468135L;
    	
    	protected static final String PARAM_PAGES = "pages";
    	
    	protected List<PageData> m_pages = null;

    	@Override
        public void release() {
    		m_pages = null;
    		super.release();
        }
    	
    	/**
    	 * @return the list of PageData objects affected
    	 */
    	public List<PageData> getPages() {
    		return m_pages;
    	}
    	
    	/**
    	 * @param pages the list of pages to be affected
    	 */
    	public void setPages(List<PageData> pages) {
    		m_pages = pages;
    	}

    	@Override
        public void assignProperties(Object bean) throws PortalException {
    	    // The raw pages string is taken out of the map around generic property assignment so
    	    // it isn't copied onto the List<PageData> setter; it is put back afterwards, possibly
    	    // as null.
    	    Object defaultLayout = m_props.remove(PARAM_PAGES);	// remove from our map
            super.assignProperties(bean);		// try to dump map into bean
            m_props.put(PARAM_PAGES, defaultLayout);	// put back so that metadata can find it.
        }

		public void setSpecialProperties(Map<String, ?> properties) throws PortalException {
			if (properties != null) {
				Object pages = properties.get(PARAM_PAGES);
				// Only a String value is parsed; any other value, or no value, leaves m_pages
				// unset and handle() then gets null.
				if (pages instanceof String) {
					m_pages = new ArrayList<PageData>(16);
					PagesParserHandler handler = new PagesParserHandler();
					handler.init(m_pages);
					try {
						XMLReader parser = PageParserHandler.getXMLParser();
						// Turned off before parsing, since the layout XML comes straight from
						// request properties.
						disableExternalEntities(parser);
						parser.setContentHandler(handler);
						parser.parse(new InputSource(new StringReader((String) pages)));
					} catch (Exception e) {
						throw new PortalException(e);
					}							
				}
			}
		}

		// page layouts need no external entities or DTDs; features the parser doesn't know are skipped
		private static void disableExternalEntities(XMLReader parser) {
			String[] features = {
					"http://xml.org/sax/features/external-general-entities",
					"http://xml.org/sax/features/external-parameter-entities",
					"http://apache.org/xml/features/nonvalidating/load-external-dtd"
			};
			for (String feature : features) {
				try {
					parser.setFeature(feature, false);
				} catch (SAXException e) {
					// feature not supported by this parser
				}
			}
		}
		
		//
		// static inner helper class, since Portal Mechanics uses tightly coupled SAX parsers
		// for page layout files.  Portal Mechanics invokes a fixed set of endElement callbacks
		// for parsing row/column/portlet hierarchy, but our very simple list of PageData
		// objects adds to this complexity.  We override element callbacks for page handling,
		// require page URIs, and otherwise do nothing else.
		//
	    public static class PagesParserHandler extends PageParserHandler {
	    	private Logger logger = LoggerFactory.getLogger(getClass());
			protected List<PageData> m_pages = null;
					    	
			public void init(List<PageData> pages) {
				m_pages = pages;
				// A first PageData exists before any element; later ones are created on each page
				// start, since endElement clears m_page.
				m_page = new PageData();
			}
		
			@Override
			public void init(PageData page) {
				// never used
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
				if ("page".equals(qName)) {
					String u = atts.getValue("uri");
					// A page with no uri, or an empty one, aborts the whole parse.
					if (u == null || u.length() < 1) {
						throw new PortalSAXException(Mech.class, "POP.003.0063");  // missing page uri		
					}
					if (m_page == null) 
						m_page = new PageData();
					try {
						IURI id = PortalSystem.getPortalSystem().acquireURI(u);
						// Falls back to a plain URI when the portal cannot resolve the string; a
						// PortalException is only logged and leaves the page without a URI.
						if (id == null)
							id = new URI(u);
						m_page.setUri(id);
					} catch (PortalException e) {
						logger.info(e.getMessage(), e);
					}
				}
				// Runs after the page URI is set, so the base handler fills rows, columns and
				// portlets into the same m_page.
				super.startElement(uri, name, qName, atts);
			}

			@Override
			public void endElement(String uri, String name, String qName) throws SAXException {
				// The base handler finishes the element before the page is collected and cleared.
				super.endElement(uri, name, qName);
				if ("page".equals(qName)) {
					m_pages.add(m_page);
					m_page = null;
				}
			}    	
	    }
    }
}
