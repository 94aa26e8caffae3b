/*
 * Imports a page layout from XML, and records page XML against the page as it is stored.
 * importNode builds a PageData tree from row, column, hobo and floater elements and applies it in
 * one call to the "modifyPage2" command. Each portlet element is imported through xmlImportList,
 * and the URI it appends to uriList becomes the portlet's entry in the tree. acceptRecord walks
 * the same structure into a new "page" output element, pairing rows, columns and portlets by
 * position with the stored page and copying their stored layout properties. The recording path
 * depends on initPage filling pageData before any row is processed.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.page.ModifyPage2;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingTools;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.ColumnData;
import com.talrero.portal.mech.storage.page.IColumnItem;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.RowData;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.jackrabbit.util.ISO9075;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * XMLImportPage generically imports a full single page.
 */
@Component(
		service = {ICommand.class},
		property = {
		        "name:String=xmlImport", "type:String=page",
		        "category:String=system", "securityRealm:String=securityrealm.command.restricted",
		        "axsrft:Boolean=true"
		},
		immediate=true
		)

public class XMLImportPage extends XMLImport
{

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	// Set by initPage from the recording context URI.
	protected IThingID pageID = null;

	// Stored layout of the page being recorded, reloaded on every acceptRecord call; while it is
	// null, no row is paired with stored data.
	protected PageData pageData = null;

	/**
	 * A fabricFolder XType name.
	 */
	private final static String FABRIC_FOLDER_XTYPE = "wm_xt_fabricfolder";

	
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	
	
	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	// Returns null instead of a URI; the URIs of the created portlets are collected in uriList.
	// The parent must be an IThingID, because it is cast for layout and page modification.
	@Override
	protected IURI importNode(IContext context, Element e, IURI parent, List<IURI> uriList)
			throws BizException, PortalException, PortalAccessException {
		// Process page attributes and layout info

		PageData page = new PageData(parent);

		// Layout comes from the page element's own "layout" children, plus editable=false when the
		// parent is a fabric folder.
		page.addLayoutProperties(getLayoutProperties((IThingID)parent, e));

		// rows

		NodeList rows = XMLUtil.selectNodeList(e, "row");
		int l = rows.getLength();
		// Rows are added in document order, and each one recursively builds its columns and the
		// portlets inside them.
		for (int i = 0; i < l; i++)		page.addRow(createRow(context, parent, (Element)rows.item(i), uriList));

		// hobos

		Element hobos = XMLUtil.selectElement(e, "hobos");
		// Both hobos and floaters are optional; createPortlets keeps only portlet items, so nested
		// rows are dropped here.
		if (hobos != null)
			for (PortletData portlet : createPortlets(context, parent, hobos, uriList))
				page.addHobo(portlet);

		// floaters

		Element floaters = XMLUtil.selectElement(e, "floaters");
		if (floaters != null)
			for (PortletData portlet : createPortlets(context, parent, floaters, uriList))
				page.addFloater(portlet);

		// The page is applied only after every portlet import has finished, so all portlet URIs
		// already exist in the layout.
		ModifyPage2 modifyPage = (ModifyPage2)getManager().getCommand(context, "modifyPage2");
		modifyPage.modifyPage(context, (IThingID)parent, page, null, false);
		return null;
	}

	// Any row attribute that is absent reads as an empty string under the DOM getAttribute
	// contract, so the row setters receive "" rather than null.
	protected RowData createRow(IContext context, IURI folder, Element e, List<IURI> uriList)
		throws PortalException
	{
		RowData row = new RowData();
		row.addAttributesTyped(ListTools.stringToList(e.getAttribute("attributes")));
		row.setHeight(e.getAttribute("height"));
		row.setCssClass(e.getAttribute("cssClass"));
		row.setCssStyle(e.getAttribute("cssStyle"));
		row.setBgImage(e.getAttribute("bgImage"));

		row.addLayoutProperties(getLayoutProperties((IThingID)folder, e));

		NodeList columns = XMLUtil.selectNodeList(e, "column");
		int l = columns.getLength();
		for (int i = 0; i < l; i++)		row.addColumn(createColumn(context, folder, (Element)columns.item(i), uriList));

		return row;
	}

	// Columns take their items from all child nodes, so a column can hold portlets and nested rows
	// mixed in document order.
	protected ColumnData createColumn(IContext context, IURI folder, Element e, List<IURI> uriList)
		throws PortalException
	{
		ColumnData column = new ColumnData();
		column.addAttributesTyped(ListTools.stringToList(e.getAttribute("attributes")));
		column.setWidth(e.getAttribute("width"));
		column.setAlign(e.getAttribute("align"));
		column.setValign(e.getAttribute("valign"));
		column.setWrap(e.getAttribute("wrap"));
		column.setCssClass(e.getAttribute("cssClass"));
		column.setCssStyle(e.getAttribute("cssStyle"));
		column.setBgImage(e.getAttribute("bgImage"));

		column.addLayoutProperties(getLayoutProperties((IThingID)folder, e));
		
		for (IColumnItem item : createColumnItems(context, folder, e, uriList))		column.addItem(item);

		return column;
	}

	// Text nodes and any element that is neither "row" nor a valid XType come back as null and are
	// left out. For example, a column holding whitespace, a layout element and one portlet element
	// yields one item, unless the XType service also accepts "layout".
	protected List<IColumnItem> createColumnItems(IContext context, IURI folder, Element e, List<IURI> uriList)
		throws PortalException
	{
		// 16 is only the initial capacity; the list grows as needed.
		List<IColumnItem> list = new ArrayList<IColumnItem>(16);

		NodeList portlets = e.getChildNodes();
		int l = portlets.getLength();
		for (int i = 0; i < l; i++) {
			Node n = portlets.item(i);
			IColumnItem item = createColumnItem(context, folder, n, uriList);
			if (item != null)		list.add(item);
		}

		return list;
	}

	// Builds the same item list as a column, then keeps only PortletData entries, because hobos
	// and floaters hold portlets and not rows.
	protected List<PortletData> createPortlets(IContext context, IURI folder, Element e, List<IURI> uriList)
		throws PortalException
	{
		List<IColumnItem> items = createColumnItems(context, folder, e, uriList);
		List<PortletData> portlets = new ArrayList<PortletData>(items.size());
		for (IColumnItem item : items)		if (item instanceof PortletData)	portlets.add((PortletData)item);
		return portlets;
	}

	// Returns null for non-element nodes and whenever the folder is not an IThingID. "row" is
	// checked before the XType lookup, so a row element never goes through portlet import.
	protected IColumnItem createColumnItem(IContext context, IURI folder, Node n, List<IURI> uriList)
		throws PortalException
	{
		if (n.getNodeType() == Node.ELEMENT_NODE &&  folder instanceof IThingID) {
			IXTypeService xts = ((IThingID)folder).getMetaContext().getXTypeService();

			// The name is lowercased first and then ISO9075-decoded, so tags that were escaped for
			// XML naming compare against the decoded XType name.
			String tag = String.valueOf(ISO9075.decode(n.getNodeName().toLowerCase()));

			if ("row".equals(tag))						return createRow(context, folder, (Element)n, uriList);
			else						if (xts.isValidXType(tag))				return createPortlet(context, folder, (Element)n, uriList);
		}

		return null;
	}


	// The element is wrapped in a single-node iterator so the generic import list handles it like
	// any other item. The new portlet is taken to be the last URI appended to the shared uriList.
	protected PortletData createPortlet(IContext context, IURI folder, Element e, List<IURI> uriList)
		throws PortalException
	{
		NodeIterator iterator = new XMLUtil.SingleNodeIterator(e);
		int oldSize = uriList.size();
		xmlImportList(context, iterator, folder, uriList);

		// If uriList did not grow, nothing was imported; the null is then dropped by
		// createColumnItems.
		if (uriList.size() == oldSize) {
			logger.warn("portlet not created: {}", e.getNodeValue());
			return null;
		}

		PortletData portlet = new PortletData(uriList.get(uriList.size() - 1));
		portlet.addLayoutProperties(getLayoutProperties((IThingID)folder, e));

		return portlet;
	}

	// The parent's XType is checked on every call, so each row, column and portlet under a fabric
	// folder starts with editable=false. Later "layout" elements overwrite earlier ones with the
	// same name. For example, editable=false followed by a layout element with name "editable" and
	// value "true" ends with editable=true.
	protected Map<String, String> getLayoutProperties(IThingID parentID, Element e)
	{
		Map<String, String> properties = new HashMap<String, String>();

		if (FABRIC_FOLDER_XTYPE.equals(parentID.getMetaContext().getXTypeService().getXTypeName(parentID.getXTypeID())))		properties.put("editable", "false");

		NodeList layout = XMLUtil.selectNodeList(e, "layout");
		int l = layout.getLength();
		for (int i = 0; i < l; i++) {
			Element property = (Element)layout.item(i);
			String name = property.getAttribute("name");
			String value = property.getAttribute("value");
			properties.put(name, value);
		}

		return properties;
	}


	// The recording context URI must be a page IThingID, since it is cast and loaded as page data
	// before any row is visited.
	@Override
	public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException
	{
		logger.debug("recordState called for: " + this.getClass().getSimpleName());	
		RecordingContext recordingContext = visitor.getContext();
		
		initPage(recordingContext.getUserContext(), (IThingID) recordingContext.getContextURI());

		Element currentElement = recordingContext.getCurrentElement();
		
		// create an element to hold the current elements data
		Element pageOutputParent = (Element) XMLUtil.createElement(recordingContext.getOutputParent(), "page");
		
		NodeList rows = XMLUtil.selectNodeList(currentElement, "row");
		int l = rows.getLength();
		for (int i = 0; i < l; i++)
		{
			
			RowData existingRowData = null;
			// Rows are paired by index. With three input rows and two stored rows, the third row
			// gets null and has no stored layout copied.
			if (pageData != null)
			{
				List<RowData> existingRows = pageData.getRowsTyped();
				if (existingRows.size() > i)
					existingRowData = existingRows.get(i);
			}

			processRow(visitor, pageOutputParent, (Element)rows.item(i), existingRowData);
		}

		// Hobos and floaters go through the generic visitor with no positional pairing, so no
		// stored layout is merged for them.
		Element hobos = XMLUtil.selectElement(currentElement, "hobos");
		if (hobos != null)
		{
			Element outputHobosElement = (Element) XMLUtil.createElement(pageOutputParent, "hobos");
			RecordingTools.visitNodes(visitor, outputHobosElement, hobos.getChildNodes(), false);
		}

		Element floaters = XMLUtil.selectElement(currentElement, "floaters");
		if (floaters != null)
		{
			Element outputFloatersElement = (Element) XMLUtil.createElement(pageOutputParent, "floaters");
			RecordingTools.visitNodes(visitor, outputFloatersElement, floaters.getChildNodes(), false);
		}


	}
	
	// The output row receives only the stored row's layout properties. The input row's own layout
	// children are not read, since only its "column" children are selected.
	protected void processRow(IXMLImportElementVisitor visitor, Element outputParent, Element rowElement, RowData existingRowData) throws PortalException
	{
		Element outputRowElement = (Element) XMLUtil.createElement(outputParent, "row");
		if (existingRowData != null)
		{
			
			// Existing row layout is written as "layout" children of the row element, the same
			// shape as column layout.
			Map existingRowProps = existingRowData.getLayoutProperties();
			Iterator existingRowPropsIter = existingRowProps.entrySet().iterator();

			while (existingRowPropsIter.hasNext())
			{
				Map.Entry existingRowProp = (Map.Entry)existingRowPropsIter.next();
				Element outputLayoutElement = (Element) XMLUtil.createElement(outputRowElement, "layout");
				outputLayoutElement.setAttribute("name", (String)existingRowProp.getKey());
				outputLayoutElement.setAttribute("value", (String)existingRowProp.getValue());
			}

		}
		
		
		NodeList columns = XMLUtil.selectNodeList(rowElement, "column");
		int l = columns.getLength();
		for (int i = 0; i < l; i++)
		{
			ColumnData existingColumnData = null;
			// Columns are matched by index inside the already-matched stored row; when there is no
			// stored row, every column gets null.
			if (existingRowData != null)
			{
				List<ColumnData> existingColumns = existingRowData.getColumnsTyped();
				
				if (existingColumns.size() > i)
					existingColumnData = existingColumns.get(i);
					
			}
			
			processColumn(visitor, outputRowElement, (Element)columns.item(i), existingColumnData);
		}
	}

	// Text nodes are skipped. A "layout" child (compared without case) causes the stored column's
	// layout properties to be written in place of the input values. Every other element is treated
	// as a column item.
	protected void processColumn(IXMLImportElementVisitor visitor, Element outputParent,
			Element columnElement, ColumnData existingColumn) throws PortalException
	{

		Element outputColumnElement = (Element) XMLUtil.createElement(outputParent, "column");
		
		NodeList nodeList = columnElement.getChildNodes();
		// Counts only non-layout elements, so a layout element placed between portlets does not
		// shift the pairing.
		int portletIx = 0;
		for (int ix = 0; ix < nodeList.getLength(); ix++)
		{
			Node childNode = nodeList.item(ix);
			if (childNode instanceof Element)
			{
				
				Element childElement = (Element) childNode;
	
				if (childElement.getTagName().toLowerCase().equals("layout"))
				{
					if (existingColumn != null)
					{
						Map existingColumnProps = existingColumn.getLayoutProperties();
						Iterator existingColumnPropsIter = existingColumnProps.entrySet().iterator();
						
						while (existingColumnPropsIter.hasNext())
						{
							Map.Entry existingColumnProp = (Map.Entry) existingColumnPropsIter.next();
							
							Element outputLayoutElement = (Element) XMLUtil.createElement(outputColumnElement, "layout");
							outputLayoutElement.setAttribute("name", (String)existingColumnProp.getKey());
							outputLayoutElement.setAttribute("value", (String)existingColumnProp.getValue());
						}	
					}
					
				}
				else
				{
					// column item, hopefully a portlet

					// check to see if portlet already exists in the target page
					PortletData existingPortletData = null;
					if (existingColumn != null)
					{
						List<PortletData> existingPortlets = existingColumn.getPortletsTyped();
						
						// portletIx counts only column item elements, so it matches the position
						// in the stored portlet list.
						if (existingPortlets.size() > portletIx)
							existingPortletData = existingPortlets.get(portletIx);
					}
							
					processPortlet(visitor, outputColumnElement, childElement, existingPortletData);
					portletIx++;
				}
			}
		}
	}

	// The visitor writes into the context's output parent, so the column element is swapped in for
	// the duration of the visit. The finally block restores the previous parent even if the visit
	// throws.
	protected void processPortlet(IXMLImportElementVisitor visitor, Element outputParent, Element portletElement, PortletData existingPortletData) throws PortalException
	{
		RecordingContext recordingContext = visitor.getContext();
		Element oldOutputParent = recordingContext.getOutputParent();
		try
		{
			recordingContext.setOutputParent(outputParent );
			// The child that was last before the visit marks where new output begins; when it is
			// null the column was empty, and the new node is its first child.
			Node lastBefore = outputParent.getLastChild();
			RecordingTools.visitNode(visitor, portletElement);	
			Node recordedPortlet = (lastBefore == null) ? outputParent.getFirstChild() : lastBefore.getNextSibling();
			
			// If the visitor wrote nothing, recordedPortlet is null and nothing is added. If it
			// wrote several nodes, only the first new one receives the stored layout.
			if (existingPortletData != null && recordedPortlet instanceof Element)
			{
				Map existingPortletLayout = existingPortletData.getLayoutProperties();
				
				// Stored portlet layout is added as "layout" children of the recorded portlet, one
				// per property with name and value attributes.
				Iterator existingLayoutPropsIter = existingPortletLayout.entrySet().iterator();
				while(existingLayoutPropsIter.hasNext())
				{
					Map.Entry propEntry = (Map.Entry) existingLayoutPropsIter.next();
					Element outputLayoutElement = (Element) XMLUtil.createElement((Element) recordedPortlet, "layout");
					outputLayoutElement.setAttribute("name", (String)propEntry.getKey());
					outputLayoutElement.setAttribute("value", (String)propEntry.getValue());
				}
				
			}
	
		}
		finally
		{
			recordingContext.setOutputParent(oldOutputParent);
		}
	}
	
	
	// Must run before the rows are processed, because row, column and portlet pairing all read
	// pageData.
	protected void initPage(IContext context, IThingID pageID) throws PortalException
	{		
		this.pageID = pageID;
		loadPageData(pageID, context);
	}
	
	
	// The mechanics found for the page ID are cast to IFolderMechanics, and the page data is read
	// for the current user's ID.
	protected void loadPageData(IThingID pageID, IContext context) throws PortalException 
	{
		IMechanicsManager mechMgr = (IMechanicsManager) PortalSystem.getMechanicsProvider();
		IFolderMechanics mech = (IFolderMechanics) mechMgr.getMechanics(pageID);
		pageData = mech.getPageData(pageID, context.getUserID());
	}

}
