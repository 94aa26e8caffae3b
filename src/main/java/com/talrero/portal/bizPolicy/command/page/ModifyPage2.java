package com.talrero.portal.bizPolicy.command.page;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.portlet.WirePortlet;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.ColumnData;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.storage.page.RowData;
import com.talrero.portal.mech.storage.page.WiredProperty;
import com.talrero.portal.mech.storage.page.impl.PageMapHandler;
import com.talrero.portal.mech.storage.page.impl.PageParserHandler;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
<p><tt>ModifyPage2</tt> Command.</p>

*/
@Component(
		service=ICommand.class,
		property= {
			"name:String=modifyPage2",
			"category:String=page",
			"securityRealm:String=securityrealm.command.restricted",
			"axsrft:Boolean=true"
		},
		immediate=true
	)  
public class ModifyPage2 extends Command {
	/**
	 * The name of this command.
	 */
	public static final String COMMAND_NAME = "modifyPage2";
	
	
	/**
	 * Constructor.
	 */
	public ModifyPage2() {
	}
	
	@Activate
	protected void activate( Map<String, Object> config ) throws InitializationException
	{
		super.activate(config);
	}
	
	/**
	 * Deactivates this command.
	 */
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
	
	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
	 */
	protected String getCommandBeanClassName() {
		return ModifyPageCommandBean.class.getName();
	}
	
	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#createBean(com.talrero.portal.bizPolicy.IContext, java.util.Map)
	 */
	public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException 
	{
		ModifyPageCommandBean bean = (ModifyPageCommandBean) super.createBean(context, properties);
		try
		{
			bean.setSpecialProperties(properties);
			return bean;
		}
		catch (Exception e)
		{
			throw new BizException(e, COMMAND_NAME);
		}
	}
	
	
	public Class<?> getReturnType()
	{
		return Void.TYPE;
	}
	
	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean)
	 */
	public Object handle(IContext context, ICommandBean commandBean) throws BizException 
	{
		ModifyPageCommandBean bean = (ModifyPageCommandBean) commandBean;
		modifyPage(context, bean.getResourceURI(), bean.getPageData(), bean.getDelete(), bean.getDeleteUnspecified());
		return null;
	}

	/**
	 * Modifies a page by setting a new layout.
	 * 
	 * @param context
	 * @param resourceId
	 * @param newLayout
	 * @param delete
	 * @param deleteUnspecified
	 * @throws BizException
	 */
	public void modifyPage(IContext context, IThingID resourceId, PageData newLayout, IThingID[] delete, boolean deleteUnspecified) throws BizException
	{
		// get the folder mechanics
		IFolderMechanics mechanics = null;
		try
		{
			// The mechanics for the page are cast to folder mechanics. Both access checks and the
			// event methods depend on them.
			mechanics = (IFolderMechanics) getMechanics(resourceId);
		}
		catch (PortalException pe)
		{
			throw new BizException(pe, COMMAND_NAME);
		}
		
		// check access before any portlets are deleted, updated or created
		try
		{
			// This first check runs before anything changes, so a denied user leaves the page
			// untouched. The later check runs again after the deletes, updates and creates have
			// been made.
			checkAccess(context, resourceId, newLayout, mechanics);
		}
		catch (PortalAccessException pae)
		{
			fireDeniedEvent(context, resourceId, newLayout, mechanics);
			throw new BizException(pae, COMMAND_NAME);
		}
		catch (PortalException pe)
		{
			fireFailedEvent(context, resourceId, newLayout, mechanics);
			throw new BizException(pe, COMMAND_NAME);
		}
		
		// do any deletes if they're specified
		if (delete != null && delete.length > 0)
			delete(context, resourceId, delete);
		// Unspecified children are deleted before updates and creates run. Portlets created in
		// this call therefore cannot be caught by this step.
		if (deleteUnspecified)
			deleteUnspecified(context, resourceId, newLayout);
		
		// do any updates
		update(context, resourceId, newLayout);
		
		// do any creates
		create(context, resourceId, newLayout);
		
		// do the remaining steps: checkAccess, layout, fireEvents (success, denied, failed)
		try 
		{
			// check access for this and all the children
			checkAccess(context, resourceId, newLayout, mechanics);
							
			// initiate a workflow for this and all the children
			boolean workflowInitiated = initiateWorkflow(context, resourceId, newLayout, mechanics);
			// Once a workflow has started, layout, cleanup and the success event are all skipped.
			// The deletes, updates and creates made above stay in place.
			if (workflowInitiated)
				return;
			
			// layout
			layout(context, resourceId, newLayout);
			
			// cleanup
			cleanup(context, resourceId, newLayout);
				
		} 
		catch (PortalAccessException pae) 
		{
			fireDeniedEvent(context, resourceId, newLayout, mechanics);
			throw new BizException(pae, COMMAND_NAME);
		} 
		catch (Exception e) 
		{
			fireFailedEvent(context, resourceId, newLayout, mechanics);
			throw new BizException(e, COMMAND_NAME);
		}
		// The success event is fired only when layout and cleanup both finish. Any exception in
		// that block instead fires a denied or failed event and is rethrown as a BizException.
		fireSuccessEvent(context, resourceId, newLayout, mechanics);
	}
	
	/**
	 * Creates portlets in a new layout.
	 * 
	 * @param ctx
	 * @param resourceId
	 * @param newLayout
	 * @throws BizException
	 */
	protected void create(IContext ctx, IThingID resourceId, PageData newLayout) throws BizException
	{
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);

		IContainerPolicy policy = (IContainerPolicy) bpm.getBizPolicy(resourceId);
		Map<String,Object> instanceProperties = new HashMap<>(16);
		Map<IURI,IURI> replacedIds = new HashMap<>(16);
		try
		{
			// Create the portlets and track the changed ids.
			Iterator<PortletData> i = newLayout.listPortlets(new ArrayList<>()).iterator();
			while (i.hasNext())
			{
				PortletData portlet = i.next();
				if (portlet.getUri() instanceof IThingID)
					continue;  // already created
				
				String templateUri = portlet.getUri().toString();
				// The prefix before the first '/' is dropped, so the template URI must contain a
				// '/'; for "x/a/b" the lookup uses "/a/b". With no '/', indexOf returns -1 and
				// substring throws.
				templateUri = templateUri.substring(templateUri.indexOf('/'));
				IThingID templateId = (IThingID) PortalSystem.getPortalSystem().acquireURI(templateUri);
				
				// get xtype (type id 50 is an xtype itself)
				IXType xtype = null;
				// For a thing of type 50 the thing itself is the xtype. Otherwise the xtype is
				// looked up by the thing's xtype id.
				if (templateId.getTypeID() == 50)
					xtype = (IXType) templateId.getThing();
				else
					xtype = templateId.getMetaContext().getXTypeService().getXType(templateId.getXTypeID());

				// if this is a portlet from an extended portlet type, then we will need to
				// extract the base properties
				IPortletInfo baseInfo = null;
				if (xtype.getBaseThingType() == 9)
				{
					// Base-type property infos are looked up only when the xtype is a portlet type
					// other than the base portlet type itself.
					IThingID baseId = templateId.getMetaContext().getXTypeService().getXType("portlet").getThingID();
					if (!baseId.equals(xtype.getThingID()))
						baseInfo = pp.getPortletInfo(baseId);
				}
				
				// get info and remove properties
				IPortletInfo info = pp.getPortletInfo(templateId);

				Iterator<IPortletPropertyInfo> j = info.getPropertyInfos();
				while(j.hasNext())
				{
					IPortletPropertyInfo property = j.next();

					// Each matched property is removed from the portlet data so it is stored on
					// the new child and not kept in the layout. An absent value falls back to the
					// declared defaults.
					Object value = portlet.removeProperty(property.getName());
					if (value == null)
						value = property.getDefaultValues();
					if (value != null)
						instanceProperties.put(property.getName(), value);
				}
				if (baseInfo != null)
				{
					j = baseInfo.getPropertyInfos();
					while(j.hasNext())
					{
						IPortletPropertyInfo property = j.next();
						// Properties already set from the extended type's own info take precedence
						// over base-type properties with the same name.
						if (instanceProperties.containsKey(property.getName()))
							continue;
						
						Object value = portlet.removeProperty(property.getName());
						if (value == null)
							value = property.getDefaultValues();
						if (value != null)
							instanceProperties.put(property.getName(), value);
					}
				}				
				
				// create
				String name = (String) instanceProperties.get("name");
				// An empty or missing name falls back to the xtype description, and it is then
				// made unique within the page.
				if (name == null || name.length() < 1)
					name = xtype.getDescription();
				String uniqueName = policy.createUniqueName(ctx, resourceId, name);
				instanceProperties.put("name", uniqueName);
				instanceProperties.put("xtype", xtype.getName());				
				IThingID childId = policy.createChild(ctx, resourceId, instanceProperties);

				// update portlet
				replacedIds.put(portlet.getUri(), childId);
				portlet.setUri(childId);
				// The map is reused for each portlet and must be emptied, or properties from one
				// portlet would carry over into the next.
				instanceProperties.clear();
			}
			
			// Iterate over the portlets and fix the wiring
			WirePortlet wirePortlet = (WirePortlet) getManager().getCommand(ctx, "wirePortlet");
			// Wiring runs in a second pass over all portlets, after every create has finished, so
			// that a wire can point at a portlet created later in the list.
			i = newLayout.listPortlets(new ArrayList<>()).iterator();
			while (i.hasNext())
			{
				PortletData portlet = i.next();
				Map<String,WiredProperty> wiredProperties = portlet.getWiredPropertiesTyped();
				if (wiredProperties.isEmpty())
					continue;  // skip if no wiring for this portlet
				 
				// Iterate over the wired properties and reset the wired portlet id
				// of each wired property.
				Iterator<String> j = wiredProperties.keySet().iterator();
				while (j.hasNext())
				{
					String propName = j.next();
					WiredProperty wp = wiredProperties.get(propName);
					IURI replacedId = replacedIds.get(wp.getPortlet());
					if (replacedId != null)
						wp.setPortlet(replacedId);
				}
				
				// do the wiring
				wirePortlet.wirePortlet(ctx, (IThingID) portlet.getUri(), wiredProperties);
			}
		}
		catch (BizException e)
		{
			throw e;
		}
		catch (PortalException e)
		{
			throw new BizException(e, COMMAND_NAME);
		}
	}

	
	/**
	 * Updates portlets in a new layout.
	 * 
	 * @param ctx
	 * @param resourceId
	 * @param newLayout
	 * @throws BizException
	 */
	protected void update(IContext ctx, IThingID resourceId, PageData newLayout) throws BizException
	{
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);

		Map<String,Object> instanceProperties = new HashMap<>(16);
		try
		{
			// update the portlets that are thingids
			Iterator<PortletData> i = newLayout.listPortlets(new ArrayList<>()).iterator();
			while (i.hasNext())
			{
				PortletData portlet = i.next();

				// Existing portlets are recognised by already carrying a thing id. Because update
				// runs before create, portlets created later in this command are not revisited
				// here.
				if (!(portlet.getUri() instanceof IThingID))
					continue;  // not yet created
				
				// get xtype (type id 50 is an xtype itself)
				IThingID portletId = (IThingID) portlet.getUri();
				IXType xtype = null;
				if (portletId.getTypeID() == 50)
					xtype = (IXType) portletId.getThing();
				else
					xtype = portletId.getMetaContext().getXTypeService().getXType(portletId.getXTypeID());

				// if this is a portlet from an extended portlet type, then we will need to
				// extract the base properties
				IPortletInfo baseInfo = null;
				if (xtype.getBaseThingType() == 9)
				{
					IThingID baseId = portletId.getMetaContext().getXTypeService().getXType("portlet").getThingID();
					if (!baseId.equals(xtype.getThingID()))
						baseInfo = pp.getPortletInfo(baseId);
				}

				// collect the properties that apply to the xtype of the portlet
				IPortletInfo info = pp.getPortletInfo(portlet.getUri());
				Iterator<Map.Entry<String,Object>> j = portlet.getPropertiesTyped().entrySet().iterator();
				while(j.hasNext())
				{
					Map.Entry<String,Object> entry = j.next();
					String name = entry.getKey();
					// Property values are cast to String, so a non-string value in the layout
					// makes this throw ClassCastException.
					String value = (String) entry.getValue();
					
					// only properties with a matching property info are updated
					IPortletPropertyInfo property = info.getPropertyInfo(name);
					if (property == null && baseInfo != null)
						property = baseInfo.getPropertyInfo(name);
					if (property != null)
						instanceProperties.put(name, value);
				}
				
				// The properties sent to updateProperties are removed from the portlet data first,
				// so the stored layout does not keep them. Unmatched properties stay in the
				// portlet data.
				if (!instanceProperties.isEmpty())
				{
					// delete the properties from the portlet data
					Iterator<String> j1 = instanceProperties.keySet().iterator();
					while (j1.hasNext())
					{
						String name = j1.next();
						portlet.removeProperty(name);
					}
					
					// update policy
					IBasicPolicy itemPolicy = (IBasicPolicy) bpm.getBizPolicy(portlet.getUri());
					itemPolicy.updateProperties(ctx, portlet.getUri(), instanceProperties);
					instanceProperties.clear();
				}
			}
		}
		catch (BizException e)
		{
			throw e;
		}
		catch (PortalException e)
		{
			throw new BizException(e, COMMAND_NAME);
		}
	}

	
	/**
	 * Deletes listed portlets. The specified delete array is an array of thing ids 
	 * corresponding to portlets in the current page layout.
	 * 
	 * @param context
	 * @param resourceId
	 * @param delete
	 * @throws BizException
	 */
	protected void delete(IContext context, IThingID resourceId, IThingID[] delete) throws BizException
	{
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		try
		{
			for(int i=0;i<delete.length;i++)
			{
				IThingID item = delete[i];
				IBasicPolicy itemPolicy = (IBasicPolicy) bpm.getBizPolicy(item);
				
				// determine if this is a delete or deleteReference
				IThingID parentId = item.getThing().getParentID();
				// A direct child of this page is deleted outright. A portlet whose parent is some
				// other thing is only referenced by the page, so only that reference is removed.
				if( resourceId.equals(parentId))
					itemPolicy.delete(context, item);
				else
					itemPolicy.deleteReference(context, resourceId, item);
			}
		}
		catch (BizException e)
		{
			throw e;
		}
		catch (PortalException e)
		{
			throw new BizException(e, COMMAND_NAME);
		}
	}
	
	
	/**
	 * Deletes the existing children of the page that are not contained in the new layout.
	 * 
	 * @param ctx
	 * @param resourceId
	 * @param newLayout
	 * @throws BizException
	 */
	protected void deleteUnspecified(IContext ctx, IThingID resourceId, PageData newLayout) throws BizException
	{
		try
		{
			// get all the existing
			IFolderMechanics fm = (IFolderMechanics) getMechanics(resourceId);
			// At most 1000 children are listed, so any children beyond that are never considered
			// for deletion.
			IThingIDList existing = fm.listChildren(resourceId, ctx.getUserID(), 0, 1000);
			
			// determine which ones to delete
			List<IThingID> delete = new ArrayList<>(8);
			for(int i=0;i<existing.size();i++)
			{
				if (newLayout.findPortlet(existing.getThingID(i)) == null)
					delete.add(existing.getThingID(i));
			}
			if (!delete.isEmpty())
				delete(ctx, resourceId, delete.toArray(new IThingID[delete.size()]));
		}
		catch (BizException e)
		{
			throw e;
		}
		catch (PortalException e)
		{
			throw new BizException(e, COMMAND_NAME);
		}
	}
	
	
	/**
	 * Re-sets the layout information for the specified folder location.
	 * 
	 * @param context
	 * @param resourceId
	 * @param newLayout
	 * @throws PortalException
	 */
	protected void layout(IContext context, IThingID resourceId, PageData newLayout) 
		throws PortalException
	{
		// get the old layout
		IFolderMechanics fm = (IFolderMechanics) getMechanics(resourceId);
		// The stored layout is loaded and personalised so that portlets left out of the new layout
		// can be carried over from it.
		PageData oldLayout = fm.getPageData(resourceId, null);
		fm.personalizePageData(resourceId, null, oldLayout);

		// migrate portlets that are not specified in the new layout into it
		Iterator<PortletData> iter = oldLayout.listPortlets(null).iterator();
		while (iter.hasNext())
		{
			PortletData oldPortlet = iter.next();
			// Old portlets that are already in the new layout are skipped. The rest are moved
			// over, so leaving a portlet out of the layout does not drop it from the page.
			if (newLayout.findPortlet(oldPortlet.getUri()) != null)
				continue;
			
			// determine if it was a hobo, floater, or placed
			if (oldLayout.getFloatersTyped().contains(oldPortlet))
				newLayout.addFloater(oldPortlet);
			else if (oldLayout.getHobosTyped().contains(oldPortlet))
				newLayout.addHobo(oldPortlet);
			else if (	newLayout.getRowsTyped() == null || 
						newLayout.getRowsTyped().isEmpty() || 
						newLayout.getRowsTyped().get(0).getColumnsTyped() == null ||
						oldPortlet.getColumn() == null ||
						oldPortlet.getColumn().getRow() == null)
				newLayout.addHobo(oldPortlet);
			else
			{
				// try to place it in a matching column (based on attributes using known keys) and row;
				// the first attribute that matches decides, otherwise the last row/column is used
				List<RowData> rows = newLayout.getRowsTyped();
				// The last row and the last column are the defaults. The first attribute of the
				// old row or column that some new row or column also has overrides that default.
				RowData row = rows.get(rows.size()-1);
				rowSearch:
				for(String attr: oldPortlet.getColumn().getRow().getAttributesTyped())
				{
					for (RowData krow: rows)
					{
						if (krow.hasAttribute(attr))
						{
							row = krow;
							break rowSearch;
						}
					}
				}
				List<ColumnData> columns = row.getColumnsTyped();
				ColumnData column = columns.get(columns.size()-1);
				columnSearch:
				for(String attr: oldPortlet.getColumn().getAttributesTyped())
				{
					for (ColumnData kcolumn: columns)
					{
						if (kcolumn.hasAttribute(attr))
						{
							column = kcolumn;
							break columnSearch;
						}
					}
				}
				
				// Add the portlet to this column at the same position as it was in the old
				// column.  If there is no such position in the new column, then we just add it
				// to the bottom of the new column
				List<PortletData> oldPortlets = oldPortlet.getColumn().getPortletsTyped();
				// The portlet is put back at its old index when the new column is long enough.
				// Otherwise it is appended to the end of the column.
				for (int i=0;i<oldPortlets.size();i++)
				{
					if (!oldPortlet.equals(oldPortlets.get(i)))
						continue;
					if (i < column.getPortletsTyped().size())
						column.addPortlet(oldPortlet, i);
					else
						column.addPortlet(oldPortlet);
					break;
				}
				// Any case the loop did not cover, judged by the portlet's column afterwards,
				// still appends the portlet, so it is never dropped.
				if (oldPortlet.getColumn() != column)
					column.addPortlet(oldPortlet);
			}
		}

		// determine what related to wiring changed and fire an event
		Iterator<PortletData> i = newLayout.listPortlets(new ArrayList<>()).iterator();
		while (i.hasNext())
		{
			PortletData newPortlet = i.next();
			Map<String,WiredProperty> newWiring = newPortlet.getWiredPropertiesTyped();
			if (newWiring.isEmpty())
				continue;
			
			PortletData oldPortlet = oldLayout.findPortlet(newPortlet.getUri());
			// Portlets that are new to the layout have no old wiring to compare with, so no wiring
			// event is fired for them.
			if (oldPortlet == null)
				continue;
			Map<String,WiredProperty> oldWiring = oldPortlet.getWiredPropertiesTyped();
			
			// build a list of all the properties that were added or removed or changed
			DifferenceMap diff = new DifferenceMap();
			Iterator<Map.Entry<String, WiredProperty>> j = newWiring.entrySet().iterator();
			while (j.hasNext()) {
				Map.Entry<String, WiredProperty> entry = j.next();
				String property = entry.getKey();
				Object newValue = entry.getValue();
				Object oldValue = oldWiring.get(property);
				if (!newValue.equals(oldValue))
					diff.put(property, String.valueOf(oldValue), String.valueOf(newValue));
			}
			// A second pass over the old wiring catches properties that were removed. In those
			// entries the new value is recorded as the string "null".
			j = oldWiring.entrySet().iterator();
			while (j.hasNext()) {
				Map.Entry<String, WiredProperty> entry = j.next();
				String property = entry.getKey();
				Object oldValue = entry.getValue();
				Object newValue = newWiring.get(property);
				if (!oldValue.equals(newValue))
					diff.put(property, String.valueOf(oldValue), String.valueOf(newValue));
			}

			if (!diff.isEmpty())
			{
				// fire the event
				IThingID portletId = (IThingID) newPortlet.getUri();
				IPortletMechanics pm = (IPortletMechanics) getMechanics(portletId);
				fireWiringEvent(context, portletId, resourceId, diff, pm);
			}
		}
		
		// set the new layout
		fm.setPageData(resourceId, null, newLayout);
	}

	
	/**
	 * Cleans the contents of all of the placed portlet controller beans.
	 * 
	 * @param context
	 * @param resourceId
	 * @param newLayout
	 * @throws PortalException
	 */
	protected void cleanup(IContext context, IThingID resourceId, PageData newLayout) 
		throws PortalException
	{
		PortletHelper helper = new PortletHelper(newLayout);
		Iterator<PortletData> i = newLayout.listPortlets(new ArrayList<>()).iterator();
		while (i.hasNext())
		{
			// get the controller bean
			PortletData portlet = i.next();
			// Every portlet in the new layout is instantiated so that its controller bean can be
			// cleared. Portlets whose bean has no controller are skipped.
			IPortletBean bean = helper.instantiateBean(context, portlet);
			IPortletControllerBean controller = bean.getControllerBean();
			
			// if controller is null, then it does not need cleanup
			if (controller == null)
				continue;

			// call clear
			controller.clear();
		}
	}

	
	/**
	 * Hook for initiating a workflow; returns true if one was started.
	 * Does not start any workflow by default.
	 *  
	 * @param context
	 * @param thingId
	 * @param newLayout
	 * @param mechanics
	 * @return whether a workflow was initiated
	 * @throws PortalException
	 */
	protected boolean initiateWorkflow(IContext context, IThingID thingId, PageData newLayout, IFolderMechanics mechanics)
		throws PortalException
	{
		ITraits traits = context.getTraits();
		if (traits.hasWorkflow())
		{
		}
		return false;
	}
	
	
	/**
	 * Fires an event for changed portlet wiring.
	 * 
	 * @param context
	 * @param thingId
	 * @param pageId
	 * @param diff
	 * @param mechanics
	 * @throws BizException
	 */
	protected void fireWiringEvent(IContext context, IThingID thingId, IThingID pageId, 
								   DifferenceMap diff, IBasicMechanics mechanics) 
								   throws BizException
	{
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{
			try 
			{
				mechanics.fireUpdatePropertiesEvent(thingId, context.getUserID(), 512, diff);
			} 
			catch (PortalException pe) 
			{
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}
	
	
	/**
	 * Fires an event if the layout has been successfully modified.
	 * 
	 * @param context
	 * @param thingId
	 * @param newLayout
	 * @param mechanics
	 * @throws BizException
	 */
	protected void fireSuccessEvent(IContext context, IThingID thingId, PageData newLayout, IFolderMechanics mechanics) throws BizException
	{
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{
			try {
				mechanics.fireModifyLayoutEvent(thingId, context.getUserID(), 512);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}
	
	
	/**
	 * Fires an event indicating that the layout was attempted to be modified, but failed.
	 * 
	 * @param context
	 * @param thingId
	 * @param newLayout
	 * @param mechanics
	 * @throws BizException
	 */
	protected void fireFailedEvent(IContext context, IThingID thingId, PageData newLayout, IFolderMechanics mechanics) throws BizException
	{
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{
			try {
				mechanics.fireModifyLayoutEvent(thingId, context.getUserID(), 1280);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}	


	/**
	 * Fires an event indicating that the layout was attempted to be modified, but was denied.
	 * 
	 * @param context
	 * @param thingId
	 * @param newLayout
	 * @param mechanics
	 * @throws BizException
	 */
	protected void fireDeniedEvent(IContext context, IThingID thingId, PageData newLayout, IFolderMechanics mechanics) throws BizException
	{
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{
			try {
				mechanics.fireModifyLayoutEvent(thingId, context.getUserID(), 1024);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}
	
	
	/**
	 * Checks access.
	 * 
	 * @param context
	 * @param thingId
	 * @param newLayout
	 * @param mechanics
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	protected void checkAccess(IContext context, IThingID thingId, PageData newLayout, IFolderMechanics mechanics)
		throws PortalException, PortalAccessException
	{
		ITraits traits = context.getTraits();
		if (traits.hasAccess())
		{
			mechanics.checkUpdateContent(thingId, context.getUserID());
		}
	}
	
	
	/**
	 * Implementation of <code>ICommandBean</code> for this command.
	 */
	public static class ModifyPageCommandBean extends CommandBean
	{
		private static final long serialVersionUID = -7174004094636890536L;
		
		/**
		 * Layout key.
		 */
		protected static final String PAGE_DATA = "pageData";

		/**
		 * Delete key.
		 */
		protected static final String DELETE = "delete";

		protected IThingID m_resourceURI = null;
		
		protected PageData m_pageData = null;

		protected IThingID[] m_delete = null;
		
		protected boolean m_deleteUnspecified = false;
		
		/**
		 * Constructor.
		 */
		public ModifyPageCommandBean()
		{
		}
		
		/**
		 * Release this bean's resources.
		 */
		public void release()
		{
			m_resourceURI = null;
			m_pageData = null;
			m_delete = null;
			m_deleteUnspecified = false;
			super.release();
		}	
		
		public IThingID getResourceURI() {
			return m_resourceURI;
		}

		public void setResourceURI(IThingID resourceURI) {
			m_resourceURI = resourceURI;
		}

		public PageData getPageData() {
			return m_pageData;
		}

		public void setPageData(PageData pageData) {
			m_pageData = pageData;
		}

		public IThingID[] getDelete() {
			return m_delete;
		}

		public void setDelete(IThingID[] delete) {
			m_delete = delete;
		}
		
		public boolean getDeleteUnspecified()
		{
			return m_deleteUnspecified;
		}
		
		public void setDeleteUnspecified(boolean deleteUnspecified)
		{
			m_deleteUnspecified = deleteUnspecified;
		}
		
		
		/**
		 * (non-Javadoc)
		 * @see com.talrero.portal.bizPolicy.command.impl.CommandBean#assignProperties(java.lang.Object)
		 */
		public void assignProperties(Object bean) throws PortalException 
		{
			// The layout and delete values are taken out of the map while the generic property
			// assignment runs, then put back. These keys are handled by setSpecialProperties
			// instead.
			Object layout = m_props.remove(PAGE_DATA);
			Object delete = m_props.remove(DELETE);
			super.assignProperties(bean);
			m_props.put(PAGE_DATA, layout);
			m_props.put(DELETE, delete);
		}
		
		/**
		 * Sets the page data and the items to delete from the given properties.
		 * 
		 * @param properties
		 * @throws PortalException
		 */
		public void setSpecialProperties(Map<String,?> properties) throws PortalException
		{
			if (properties != null)
			{
				Object layout = properties.get(PAGE_DATA);
				// A string layout that starts with '{' after trimming is read as JSON. Any other
				// string is parsed as XML. A Map is loaded directly, and a PageData is reused with
				// its URI reset to this resource. For any other value, the page data is not set
				// here.
				if (layout instanceof String)
				{
					m_pageData = new PageData(getResourceURI());
					String str = (String) layout;
					if (str.trim().startsWith("{"))
					{
						// this is a JSON map based definition
						Map<String,Object> map = null;
		                ObjectMapper mapper = new ObjectMapper();
		                TypeReference<HashMap<String,Object>> typeRef = new TypeReference<HashMap<String,Object>>(){};
		                try {
							map = mapper.readValue(str, typeRef);
						} catch (IOException e1) {
							throw new PortalException(e1);
						}
		                PageMapHandler handler = new PageMapHandler(m_pageData);
		                handler.loadFromMap(map);
					}
					else
					{
						// assume this is XML
						PageParserHandler handler = new PageParserHandler();
						handler.init(m_pageData);
						
						try
						{
							XMLReader parser = PageParserHandler.getXMLParser();
							parser.setContentHandler(handler);
							parser.parse(new InputSource(new StringReader(str)));
						}
						catch (Exception e)
						{
							throw new PortalException(e);
						}
					}
				}
				else if (layout instanceof Map)
				{
					m_pageData = new PageData(getResourceURI());
					PageMapHandler handler = new PageMapHandler(m_pageData);
					handler.loadFromMap((Map) layout);
				}
				else if (layout instanceof PageData)
				{
					m_pageData = (PageData) layout;
					// The given PageData object is changed in place, so its URI is overwritten
					// with this resource's URI.
					m_pageData.setUri(getResourceURI());
				}
				
				Object delete = properties.get(DELETE);
				if (delete instanceof String)
				{
					String str = (String) delete;
					// A delete string that starts with '[' is read as a JSON list of URI strings.
					// Otherwise it is split on commas, so "a,b" yields two ids.
					if (str.trim().startsWith("["))
					{
						// assume this is a JSON list
		                ObjectMapper mapper = new ObjectMapper();
		                List<?> list = null;
		                try 
		                {
		                	list = (List<?>) mapper.readValue(str, List.class);
		                	m_delete = new IThingID[list.size()];
		                	for (int i=0;i<list.size();i++)
		                	{
		                		IURI uri = PortalSystem.getPortalSystem().acquireURI((String) list.get(i));
		                		m_delete[i] = (IThingID) uri;
		                	}
						} catch (IOException e1) {
							throw new PortalException(e1);
						}
					}
					else
					{
						StringTokenizer tokens = new StringTokenizer((String)delete, ",");
						m_delete = new IThingID[tokens.countTokens()];
						for (int i=0;i<m_delete.length;i++)
						{
							IURI uri =  PortalSystem.getPortalSystem().acquireURI(tokens.nextToken());
							m_delete[i] = (IThingID) uri;
						}
					}					
				}
				else if (delete instanceof List)
				{
					// expect a list of either string uris or ithingids
					m_delete = new IThingID[((List<?>)delete).size()];
					for (int i=0;i<m_delete.length;i++)
					{
						Object value = ((List<?>)delete).get(i);
						IURI uri = null;
						// String entries are resolved through the portal system. Entries that are
						// already IThingIDs are used as they are.
						if (value instanceof String)
							uri = PortalSystem.getPortalSystem().acquireURI((String)value);
						else if (value instanceof IThingID)
							uri = (IThingID) value;
						// A list entry that is neither a String nor an IThingID leaves a null in
						// the delete array.
						m_delete[i] = (IThingID) uri;
					}
				}
			}
		}
	}
}
