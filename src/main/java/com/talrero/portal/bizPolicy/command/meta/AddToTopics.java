package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AddToTopics extends Command
{		

	/* ADD_TO_TOPICS
	 *
	 * VALUE: String
	 *
	 * addToTopics	 	Specifies the command to perform a addToTopics operation on
	 *					a resource item .  The addToTopics operation adds a
	 *					reference to a specified resource item to a one or 
	 *					more folders specified by a list.  
     *                  Command is addToTopics.
	 */
	public static final String ADD_TO_TOPICS = "addToTopics";
	
	/* TOPIC_ID
    *
    * VALUE: String
    *
    * TOPIC_ID	 	A property identifier.  The topicID is the id of a folder
    *              which is to have a "folder" -- reference created  
    *				within it.  The value of the topicID parameter is a string 
    *               which  identifies the folder.  Set
    *               the value to the ID of a folder (without quotation marks).
    *				example: 1o87be4
    */
	public static final String TOPIC_ID = "topicID";
	
	@Override
	public ICommandBean createBean(IContext context ,Map<String,?> properties) throws BizException
	{
		
		AddToTopicsBean bean = (AddToTopicsBean)super.createBean(context, properties);

		try
		{
			// The topic ID is removed from the map, so it is not applied again as an ordinary bean
			// property; this cast fails on a value that is not a String.
			Object topics = properties.remove(TOPIC_ID);							
			bean.setTopicIDList (this.getThingIDList((String)topics));				
		} 	
		catch (PortalException e)
		{
			// Errors here are tagged with the ADD_TO_TOPICS name, while errors in addToTopics use
			// getComponentName.
			throw new BizException(e,ADD_TO_TOPICS);
		} 
		
		return bean;
	}
	
	@Override
	protected String getCommandBeanClassName() {
		return AddToTopicsBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return (List.class);
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		AddToTopicsBean bean = (AddToTopicsBean)commandBean;
		return (addToTopics (context, (IThingID) bean.getResourceURI(),  bean.getTopicIDList()));
	}

	public java.util.List<IThingID> addToTopics(IContext context, IThingID thingID, IThingIDList topicIDList) throws BizException
	{
		List<IThingID> thingIDList = new LinkedList<IThingID>();
		
		// A null or empty list returns an empty result and looks up no mechanics.
		if (topicIDList == null || topicIDList.size() == 0)
		return(thingIDList);
		
		try
		{
			int size = topicIDList.size();
			// Topics are handled in list order; a failure stops the loop and discards the partial
			// result, but references already added stay in place.
			for(int index = 0; index < size; index++)
				addToTopic(context, thingID, topicIDList.getThingID(index), thingIDList); 
		}
		catch (PortalException e)
		{
			throw new BizException(e,getComponentName());
		}
		return(thingIDList);
	}

	protected IThingID addToTopic(IContext context, IThingID thingID, IThingID topicID, List<IThingID> thingIDList) 
			throws BizException, PortalException {
	        
		    // Get the container mechanics for the topic folder chosen by the
			// user.
   		    IContainerMechanics containerMechanics = 
				(IContainerMechanics)getMechanics(topicID);

			// Check that the user has permission to create a reference in the
			// folder.
			checkAccess(context, thingID, topicID, containerMechanics);
			

			// When workflow takes the request, null is returned and the topic is left out of the
			// result list; the default never does this.
			if (checkWorkflow(context, topicID, thingID, containerMechanics))
					return(null);	
			
		    IThingID addedTopic = addReferenceToTopic(context, thingID, topicID, 
		    		containerMechanics);		   
		    // fire the events for addition
	        fireEvents (context, topicID, containerMechanics, thingID);
	        	        
	        // The result lists the topic folder IDs that received a reference, not the IDs of the
	        // new references.
	        thingIDList.add(addedTopic);	        	        
	        
			return (addedTopic);		    			    
		}

		
		/**
		 * <code>checkAccess</code><p>Checks that the user can add a reference to the topic folder.
		 * 
		 * @exception PortalException
		 */
		protected void checkAccess(IContext context, IThingID thingID,
				IThingID topicID, IContainerMechanics containerMechanics)
				throws PortalException, PortalAccessException {
			
			ITraits traits = context.getTraits();
			if (traits.hasAccess()) {
			   // Passes the item's type ID, so the folder can accept or refuse the reference based
			   // on the item's type.
			   containerMechanics.checkAddReference(topicID, context.getUserID(), 
					   thingID.getXTypeID());
			}
		}
		
		protected boolean checkWorkflow(IContext context, IThingID topicID, IThingID thingID,
				IContainerMechanics containerMechanics)	throws PortalException {

			return(false);
		}

		protected IThingID addReferenceToTopic(IContext context, IThingID thingID, 
				IThingID topicID, IContainerMechanics containerMechanics) 
			throws PortalException
		{
			containerMechanics.addReferenceToChild(topicID, thingID);	
			return(topicID);
		}
		
		protected void fireEvents(IContext context, IThingID topicID, 
                IContainerMechanics containerMechanics, IThingID thingID) throws PortalException
		{
			ITraits traits = context.getTraits();
			if (traits.hasEvents())
		    {
				// 512 is the same code AddNote uses for its success event.
				containerMechanics.fireAddReferenceEvent(topicID,  
    	            context.getUserID(), 512, 
    	            thingID);	
		    }
		}   			
}
