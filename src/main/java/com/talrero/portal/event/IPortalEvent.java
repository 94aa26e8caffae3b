package com.talrero.portal.event;

import com.talrero.caf.event.INotifiableEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * Base portal event: an operation code and a status bit for a thing, raised by a user.
 */
public interface IPortalEvent extends INotifiableEvent {
	/**
	 * ANY, corresponding to any status
	 */	
	public static final int STATUS_ANY = 2 * 1024 - 1;
	/**
	 * SUCCESS, corresponding to operation completed successfully
	 */	
	public static final int STATUS_SUCCESS = 512;
	/**
	 * DENIED, corresponding to operation denied or incomplete permissions
	 */	
	public static final int STATUS_DENIED = 1024;
	/**
	 * ERROR, corresponding to other failure statuses
	 */	
	public static final int STATUS_ERROR = STATUS_DENIED + 256;
	/**
	 * The operation group for standard Portal operations
	 */
	public static final int OPERATION_GROUP_PORTAL = 0x00000000;
	/**
	 * The operation group for workflow operations
	 */
	public static final int OPERATION_GROUP_WORKFLOW = 0x01000000;
	/**
	 * All operations
	 */
	public static final int OPERATION_ALL = 0xFF;
	/**
	 * NONE
	 */
	public static final int OPERATION_NONE = 0x00;
	/**
	 * CREATE
	 */
	public static final int OPERATION_CREATE = 0x01;
	/**
	 * READ
	 */
	public static final int OPERATION_READ = 0x02;
	/**
	 * writeProperty, not existing property
	 */
	public static final int OPERATION_UPDATE = 0x04;
	/**
	 * DELETE
	 */
	public static final int OPERATION_DELETE = 0x08;
	/**
	 * addChild 
	 */
	public static final int OPERATION_ADD = 0x10;
	/**
	 * removeChild 
	 */
	public static final int OPERATION_REMOVE = 0x20;
	/**
	 * empty operation 
	 */
	public static final int OPERATION_NO_OP = 0x40;
	/**
	 * Move
	 */
	public static final int OPERATION_MOVE = 0x80;
	/**
	 * DEFAULT
	 */
	public static final int OPERATION_DEFAULT = 0xFFFFFF;
	
	/**
	 * Gets the theId.
	 * @return the theId value.
	 */
	IThingID getThingId();
	
	/**
	 * Gets the relationId of the thing on which the event was fired.
	 * This value is derived from the ThingInfo object that is part of the event and represents the relationID of the parent of the thing.
	 * Note that this relationID is only relevant if OPERATION_GROUP_WORKFLOW is specified as the operation, otherwise its value is null.
	 * @return the relationId value.
	 */	
	IThingID getRelationId();

	/**
	 * Returns true if the relationId is from-side of the relation.
	 * This value is derived from the ThingInfo object that is part of the event.
	 * Note that this value is only relevant if OPERATION_GROUP_WORKFLOW is specified as the operation.
	 * @return true if the relationId is from-side of the relation.
	 */	
	boolean getRelationIsFrom();
	
	/**
	 * Gets the theOperation.
	 * @return the theOperation value.
	 */
	int getOperation();
	/**
	 * Gets the theStatus.
	 * @return the theStatus value.
	 */
	int getStatus();
	
	/**
	 * Gets the id of the user who got the event generated.
	 * If from a remote server, it's the user id on the remote server.
	 * @return the userId value.
	 */
	IThingID getUserId();
	/**
	 * Gets the operation name.
 	 * @return the operation name value.
	 */
	String getOperationName();
	/**
	 * Gets the operation template name.
 	 * @return the operation template name value.
	 */
	String getOperationTemplateName();
	
	/**
	 * Gets the status name.
 	 * @return the operation status value.
	 */
	String getStatusName();
	/**
	 * Returns name of operation (readable) based on the operation value.
	 * @param operation
	 * a bitwise OR of multiple operations
	 * @return
	 * String representation of operation
	 */
	String getOperationName(int operation);
	
	/**
	 * Returns template/technical name of operation based on the operation value.
	 * @param operation
	 * a bitwise OR of multiple operations
	 * @return
	 * String representation of operation
	 */
	String getOperationTemplateName(int operation);
	
	/**
	 * Return the bit value for the known operation name. 
	 * If the name is not known then the NONE value will be return.
	 */
	int getOperation(String operation);
	
	/**
	 * Returns name of status (readable) based on the status value.
	 * @param status
	 * a unique status bit value
	 * @return
	 * String representation of status
	 */
	String getStatusName(int status);
	
	/**
	 * Return the bit value for the known status name. 
	 * If the name is not known then the NONE value will be return.
	 * @return
	 * a unique status bit value
	 */
	int getStatus(String status);
	
	/**
	 * Whether the event may be delivered to listeners.
	 */
	boolean isDeliverable();
	
	interface IListener {
		void onEvent(IPortalEvent event);
	}

	interface ISynchronousListener {
		void onSynchronousEvent(IPortalEvent event);
	}

	/**
	 * Asynchronous registry; subtypes keep their own Listeners with their own event class.
	 */
	class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, IPortalEvent.class);
			}
			
			Listener() {
				super(IPortalEvent.class);
			}
			
			protected void onEvent(Object ev, Object listener) {
				((IListener)listener).onEvent((IPortalEvent)ev);
			}
		}
		
		public static void add(IListener listener) {
			add(new Listener(listener));
		}
		
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}
		
		public static void remove(IListener listener) {
			remove(listener, IPortalEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IPortalEvent.class);
		}
	}

	/**
	 * Synchronous registry; a listener added here is removed only here.
	 */
	class SynchronousListeners extends IEvent.SynchronousListeners {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
	    	SynchronousListener(ISynchronousListener listener) {
	    		super(listener, IPortalEvent.class);
	    	}
	    	
	    	protected void onEvent(Object ev, Object listener) {
	            ((ISynchronousListener)listener).onSynchronousEvent((IPortalEvent)ev);
	    	}
	    }
	    
	    public static void add(ISynchronousListener listener) {
	        add(new SynchronousListener(listener));
	    }
	
	    public static void remove(ISynchronousListener listener) {
	        remove(listener, IPortalEvent.class);
	    }
	}
	
	/**
	 * Queue variant; remove needs the queue name used at add.
	 */
	class QueueListeners extends IEvent.QueueListeners {
		public static void add(IListener listener, java.lang.String queue_name) {
			add(new Listeners.Listener(listener), queue_name);
		}
		
		public static void remove(IListener listener, java.lang.String queue_name) {
			remove(listener, IPortalEvent.class, queue_name);
		}
	}
}
