package com.talrero.portal.event.impl;

import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.event.Event;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * General purpose implementation of a webMethods Portal event. This class is provided as a
 * convenience and to promote consistency, but is not required, i.e. other modules may implement
 * their own classes. <br/>
 * Note that it is safe to assume the event can represent any kind of portal event. Objects
 * can figure out if the event is relevant.
 */
public class PortalEvent extends Event implements IPortalEvent {
	/**
	 * The event-specific resources (e.g. event identifiers, event name strings and descriptions)
	 * associated with this event type.
	 */
	public static ResourceBundle s_portalEventResources = ResourceBundle
			.getBundle("com.talrero.portal.event.impl.resources.portalEvent");

	// thing on which the event operation takes place
	private IThingID m_thingId = null;

	// relationship between thing and container
	private IThingID m_relationId = null;

	/**
	 * Direction flag for m_relationId; defaults to true, which every constructor without a
	 * relation also passes.
	 */
	private boolean m_relationIsFrom = true;

	// operation taking place
	private int m_operation = 0;

	// status of operation
	private int m_status = 0;

	// thingid of the user that caused this event (if any)
	private IThingID m_userId = null;

	/**
	 * Stays null when no IMetaManager is registered or the lookup throws, so "no relation" and "no
	 * user" events then carry null ids.
	 */
	private static IThingID s_invalidThingId = null;

	private static Map<Integer, String> s_op2string;
	private static Map<String, Integer> s_string2op;
	private static Map<Integer, String> s_status2string;
	private static Map<String, Integer> s_string2status;

	static {
		// Any failure here is swallowed so that loading the class never fails just because the
		// meta manager is not yet available.
		try {
			IMetaManager coreMetaManager = PortalSystem
					.getComponentProvider(IMetaManager.class);
			if (coreMetaManager != null) s_invalidThingId = 
					coreMetaManager.getDefaultContext().getThingIDService().invalidID();
		} catch (Exception ex) {
			// ignore
		}

		// Operation codes are single bits (1..128), so 255 ("all") is every operation bit set,
		// e.g. 1|2|4|8|16|32|64|128 = 255.
		Map<Integer, String> op2string = new HashMap<Integer, String>();

		op2string.put(new Integer(OPERATION_NONE), "none");
		op2string.put(new Integer(OPERATION_ALL), "all");
		op2string.put(new Integer(OPERATION_DEFAULT), "default");
		op2string.put(new Integer(OPERATION_CREATE), "create");
		op2string.put(new Integer(OPERATION_READ), "read");
		op2string.put(new Integer(OPERATION_UPDATE), "update");
		op2string.put(new Integer(OPERATION_DELETE), "delete");
		op2string.put(new Integer(OPERATION_ADD), "add");
		op2string.put(new Integer(OPERATION_REMOVE), "remove");
		op2string.put(new Integer(OPERATION_NO_OP), "no_op");
		op2string.put(new Integer(OPERATION_MOVE), "move");

		s_op2string = Collections.unmodifiableMap(op2string);

		// Inverse of s_op2string; both maps must be edited together or name/code lookups stop
		// round-tripping.
		Map<String, Integer> string2op = new HashMap<String, Integer>();

		string2op.put("none", new Integer(OPERATION_NONE));
		string2op.put("all", new Integer(OPERATION_ALL));
		string2op.put("default", new Integer(OPERATION_DEFAULT));
		string2op.put("create", new Integer(OPERATION_CREATE));
		string2op.put("read", new Integer(OPERATION_READ));
		string2op.put("update", new Integer(OPERATION_UPDATE));
		string2op.put("delete", new Integer(OPERATION_DELETE));
		string2op.put("add", new Integer(OPERATION_ADD));
		string2op.put("remove", new Integer(OPERATION_REMOVE));
		string2op.put("no_op", new Integer(OPERATION_NO_OP));
		string2op.put("move", new Integer(OPERATION_MOVE));

		s_string2op = Collections.unmodifiableMap(string2op);

		Map<Integer, String> status2string = new HashMap<Integer, String>();

		// Status codes sit above the operation bits; 1280 ("error") is 1024 + 256 and 2047 ("any")
		// covers bits 0 through 10.
		status2string.put(new Integer(STATUS_ANY), "any");
		status2string.put(new Integer(STATUS_SUCCESS), "success");
		status2string.put(new Integer(STATUS_DENIED), "denied");
		status2string.put(new Integer(STATUS_ERROR), "error");

		s_status2string = Collections.unmodifiableMap(status2string);

		// Inverse of s_status2string; keep both maps in step.
		Map<String, Integer> string2status = new HashMap<String, Integer>();

		string2status.put("any", new Integer(STATUS_ANY));
		string2status.put("success", new Integer(STATUS_SUCCESS));
		string2status.put("denied", new Integer(STATUS_DENIED));
		string2status.put("error", new Integer(STATUS_ERROR));

		s_string2status = Collections.unmodifiableMap(string2status);
	}

	/**
	 * Defaults to true; callers clear it with setDeliverable to mark the event as not deliverable.
	 */
	private boolean deliverable = true;

	private static final long serialVersionUID = 1101941939643235096L;

	/**
	 * This constructor creates an event with the given data.
	 */
	public PortalEvent(IThingID thing_id, IThingID relation_id, boolean from, int operation,
			int status, IThingID user_id) {
		m_thingId = thing_id;
		m_relationId = relation_id;
		m_relationIsFrom = from;
		m_operation = operation;
		m_status = status;
		m_userId = user_id;
	}

	/**
	 * This constructor creates an event with the given data (but no associated user).
	 */
	public PortalEvent(IThingID thing_id, IThingID relation_id, boolean from, int operation,
			int status) {
		// Events built without a user get the shared invalid id, which may itself be null.
		this(thing_id, relation_id, from, operation, status, s_invalidThingId);
	}

	/**
	 * This constructor creates an event with the given data(no relation).
	 */
	public PortalEvent(IThingID thing_id, int operation, int status, IThingID user_id) {
		this(thing_id, s_invalidThingId, true, operation, status, user_id);
	}

	/**
	 * This constructor creates an event with the given data(no relation or user).
	 */
	public PortalEvent(IThingID thing_id, int operation, int status) {
		this(thing_id, s_invalidThingId, true, operation, status);
	}

	/**
	 * This constructor creates an event with the given data(no relation or status).
	 */
	public PortalEvent(IThingID thing_id, int operation, IThingID user_id) {
		// A status not given defaults to 512, "success".
		this(thing_id, operation, STATUS_SUCCESS, user_id);
	}

	/**
	 * This constructor creates an event with the given data(no relation, status, or user).
	 */
	public PortalEvent(IThingID thing_id, int operation) {
		this(thing_id, operation, STATUS_SUCCESS);
	}

	/**
	 * Get the id of the thing on which the operation occurred.
	 * 
	 * @return the thingid of the thing
	 */
	@Override
	public IThingID getThingId() {
		return m_thingId;
	}

	/**
	 * Get the id of the relation between the thing and container
	 */
	@Override
	public IThingID getRelationId() {
		return m_relationId;
	}

	/**
	 * Get the direction of the relation between the thing and container
	 */
	@Override
	public boolean getRelationIsFrom() {
		return m_relationIsFrom;
	}

	/**
	 * Get the operation that occurred.
	 * 
	 * @return an access constant indicating the operation.
	 */
	public int getOperation() {
		return m_operation;
	}

	/**
	 * Get the status of this event.
	 * 
	 * @return the status code of this event
	 */
	@Override
	public int getStatus() {
		return m_status;
	}

	/**
	 * Get the identity of the user that initiated the event.
	 * 
	 * @return the thingid of the user that initiated the event
	 */
	@Override
	public IThingID getUserId() {
		return m_userId;
	}

	@Override
    public String getOperationName() {
		return getOperationName(m_operation);
	}

	@Override
    public String getStatusName() {
		return getStatusName(m_status);
	}

	@Override
    public String getOperationTemplateName() {
		return getOperationTemplateName(m_operation);
	}

	public int getOperation(String op_name) {
		return getOperationByName(op_name);
	}

	/**
	 * Get the localized name of the given operation code.
	 */
	public String getOperationName(int op) {

		// Yields the operation name as the resource key, or the decimal code for unknown codes, so
		// that key must exist in the bundle or getString throws MissingResourceException.
		String resID = getOperationByCode(op);

		return s_portalEventResources.getString(resID);
	}

	public String getOperationTemplateName(int operation) {
		return getOperationByCode(operation);
	}

	public int getStatus(String status_name) {
		return getStatusByName(status_name);
	}

	/**
	 * Not localized, unlike getOperationName; returns the raw status name.
	 */
	public String getStatusName(int status) {
		return getStatusByCode(status);
	}
	/**
	 * Get the operation code for an operation that corresponds to the given string.
	 * 
	 * @return the operation code
	 */
	public static int getOperationByName(String name) {
		Integer v = s_string2op.get(name);

		// Unknown or null names map to 0, "none".
		if (v == null) return OPERATION_NONE;
		else return v.intValue();
	}

	/**
	 * Get the operation name for an operation code.
	 * 
	 * @return the operation name
	 */
	public static String getOperationByCode(int op) {
		String s = s_op2string.get(new Integer(op));

		// Unknown codes fall back to decimal text, e.g. 3 becomes "3".
		if (s == null) return Integer.toString(op);
		else return s;
	}

	/**
	 * Get the status code for a status that corresponds to the given string.
	 * 
	 * @return the status code
	 */
	public static int getStatusByName(String name) {
		Integer v = s_string2status.get(name);

		// Unknown or null names map to 2047, "any", not to an error.
		if (v == null) return STATUS_ANY;
		else return v.intValue();
	}

	/**
	 * Get the status name for a status code.
	 * 
	 * @return the status name
	 */
	public static String getStatusByCode(int status) {
		String s = s_status2string.get(new Integer(status));

		// Unknown codes fall back to binary text, e.g. 3 becomes "11", unlike the decimal form
		// used for operations.
		if (s == null) return Integer.toBinaryString(status);
		else return s;
	}

	/**
	 * @return the deliverable flag
	 */
	@Override
    public boolean isDeliverable() {
		return this.deliverable;
	}

	/**
	 * @param deliverable the deliverable flag
	 */
	public void setDeliverable(boolean deliverable) {
		this.deliverable = deliverable;
	}

	/**
	 * Creates a string representation of this.
	 * 
	 * @return a string representing this.
	 */
	@Override
    public String toString() {
		String string = super.toString();
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(string);

		// append the userID if set
		if (m_userId != null) {
			stringBuilder.append("; user-thingId=");
			stringBuilder.append(m_userId.toString());
		}

		// append the thingID if set
		if (m_thingId != null) {
			stringBuilder.append("; thingId=");
			stringBuilder.append(m_thingId.toString());
		}

		// append the relationID if set
		if (m_relationId != null) {
			stringBuilder.append("; relationId=");
			stringBuilder.append(m_relationId.toString());
		}

		stringBuilder.append("; relationIsFrom=");
		stringBuilder.append(String.valueOf(m_relationIsFrom));

		stringBuilder.append("; operation=");
		// Raw map lookup, so an unmapped code prints as "null" rather than the fallback text of
		// getOperationByCode.
		stringBuilder.append(s_op2string.get(Integer.valueOf(m_operation)));

		stringBuilder.append("; status=");
		stringBuilder.append(s_status2string.get(Integer.valueOf(m_status)));

		return stringBuilder.toString();
	}
}
