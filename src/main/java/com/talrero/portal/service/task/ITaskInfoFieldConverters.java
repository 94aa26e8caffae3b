/*
 * Turns task search values into the form a query needs, keyed by task-info field name. Two fixed
 * maps hold the same field set. One is built with isDB true, which yields database integer IDs and
 * SQL wildcards. The other is built with false, which yields thing-ID strings and skips the
 * wildcard rewrite. Each converter offers operator(), which may rewrite the comparison operator,
 * and convert(), which maps the value; most subclasses call the base convert first for empty-value
 * and wildcard handling. Shared helpers resolve principals, thing IDs and URIs through
 * PortalSystem and the directory system, and name tables map priority and status words to numbers.
 */
package com.talrero.portal.service.task;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ITaskInfoFieldConverters {
	/**
	 * Converters built in database mode; a get for a field with no entry returns null.
	 */
	public final static Map<String, FieldValueConverter> TASK_INFO_FIELD_CONVERTERS_MAP = init_converters_map(true);
	public final static Map<String, FieldValueConverter> TASK_INFO_FIELD_CONVERTERS_MAP_HPSTRA = init_converters_map(false);

	/**
	 * Several fields share a converter class, but each field gets its own instance. Fields needing
	 * no translation use the base FieldValueConverter. The result is wrapped unmodifiable, so a
	 * put after init throws UnsupportedOperationException.
	 */
	static Map<String, FieldValueConverter> init_converters_map(boolean db) {
		Map<String, FieldValueConverter> map = new HashMap<String, FieldValueConverter>();

		map.put("status", new StatusValueConverter(db));
		map.put("taskID", new TaskIDValueConverter(db));
		map.put("taskTypeID", new TaskTypeIDValueConverter(db));
		map.put("priority", new PriorityValueConverter(db));
		map.put("expireDate", new DateValueConverter(db));
		map.put("taskScheduleDate", new DateValueConverter(db));
		map.put("lastModifiedDate", new DateValueConverter(db));
		map.put("lastAcceptedDate", new DateValueConverter(db));
		map.put("lastModifiedBy", new UserValueConverter(db));
		map.put("lastAcceptedBy", new UserValueConverter(db));
		map.put("processInstanceID", new FieldValueConverter(db));
		map.put("processModelID", new FieldValueConverter(db));
		map.put("processModelVersion", new FieldValueConverter(db));
		map.put("stepID", new FieldValueConverter(db));
		map.put("stepIteration", new FieldValueConverter(db));
		map.put("auditContext", new FieldValueConverter(db));
		map.put("customTaskID", new FieldValueConverter(db));
		map.put("parentTaskID", new TaskIDValueConverter(db));
		map.put("collaborationProcessID", new FieldValueConverter(db));
		map.put("collaborationStepID", new FieldValueConverter(db));
		map.put("createdBy", new UserValueConverter(db));
		map.put("createdDate", new DateValueConverter(db));
		map.put("description", new FieldValueConverter(db));
		map.put("name", new FieldValueConverter(db));
		map.put("acceptedByList", new AcceptedByListValueConverter(db));
		map.put("assignedToList", new AcceptedByListValueConverter(db));
		map.put("currentUserAccepted", new CurrentUserValueConverter(db));
		map.put("delegatedToList", new AcceptedByListValueConverter(db));
		map.put("delegatedFromList", new AcceptedByListValueConverter(db));
		map.put("isVotable", new FieldValueConverter(db));

		return Collections.unmodifiableMap(map);
	}

	/**
	 * Base converter: the operator passes through unchanged, and convert only blanks empty input
	 * and, in database mode, rewrites like-patterns; subclasses override either step and reuse the
	 * lookup helpers.
	 */
	class FieldValueConverter {
		static Map<Integer, String> m_priorityMapHelper = init_priority_map();

		static Map<Integer, String> init_priority_map() {
			Map<Integer, String> map = new LinkedHashMap<Integer, String>();

			map.put(new Integer(ITask.TASK_PRIORITY_NONE), "none");
			map.put(new Integer(1), "critical");
			map.put(new Integer(2), "high");
			map.put(new Integer(3), "medium");
			map.put(new Integer(4), "low");

			return Collections.unmodifiableMap(map);
		}

		static Map<Integer, String> m_statusMapHelper = init_status_map();

		static Map<Integer, String> init_status_map() {
			Map<Integer, String> map = new LinkedHashMap<Integer, String>();

			map.put(new Integer(-1), "undefined");
			map.put(new Integer(0), "new");
			map.put(new Integer(1), "active");
			map.put(new Integer(2), "suspended");
			map.put(new Integer(3), "completed");
			map.put(new Integer(5), "cancelled");
			map.put(new Integer(4), "error");
			map.put(new Integer(6), "expired");
			map.put(new Integer(7), "scheduled");
			map.put(new Integer(8), "outdated");

			return Collections.unmodifiableMap(map);
		}

		/**
		 * True for the first shared map: resolved IDs become database integers and like-patterns
		 * are rewritten; false gives thing-ID strings instead.
		 */
		boolean isDB;

		public FieldValueConverter() {
			this.isDB = true;
		}

		public FieldValueConverter(boolean isDB) {
			this.isDB = isDB;
		}

		public String operator(Object value, String operator) {
			return operator;
		}

		public Object convert(Object value, String operator) {
			if (value == null || "".equals(value))
				return null;
			if (!isDB)
				return value;

			// Translates user wildcards to SQL: an escaped \* survives as a literal star, while a
			// bare * becomes %. Example: a\*b* becomes a&#42;b*, then a&#42;b%, then a*b%. The
			// placeholder step must run first, or the escaped star would also turn into %.
			if ("like".equalsIgnoreCase(operator) || "not like".equalsIgnoreCase(operator)) {
				value = value.toString().replace("\\*", "&#42;");
				value = value.toString().replace('*', '%');
				value = value.toString().replace("&#42;", "*");
			}

			return value;
		}

		/**
		 * Resolves an ID of several shapes to a principal URI, returning null when nothing
		 * matches; a type below zero accepts any principal type. A thing ID is looked up directly.
		 * A string is tried, in order, as a URI, as a directory principal, as a role ID when the
		 * type allows roles, and then by ID in each directory service, with the first hit winning.
		 */
		public IURI lookupPrincipalHelper(Object id, int type) throws PortalException {
			if (id == null)
				return null;
			if (id instanceof IThingID) {
				IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
				try {
					IDirPrincipal principal = (IDirPrincipal) dirSystem.lookup((IThingID) id);
					if (principal == null) {
						return null;
					}
					// A type mismatch does not return here; control falls through to the checks
					// below.
					if (principal.getType() == type || type < 0) {
						return principal.getURI();
					}
				} catch (PortalException e) {
					return null;
				}
			}

			if (id instanceof IURI)
				return (IURI) id;
			if (id instanceof String) {
				String uid = (String) id;
				IURI uri = PortalSystem.getPortalSystem().acquireURI(uid);
				// When acquireURI turned the string into a different URI, that URI is resolved
				// first with any type allowed; a null result continues with the plain lookups.
				if (uri != null && !StringTools.equals(uri.toString(), uid, false)) {
					IURI principalUri = lookupPrincipalHelper(uri);
					if (principalUri != null) {
						return principalUri;
					}
				}
				IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
				IDirPrincipal principal = (IDirPrincipal) dirSystem.lookup(uri);
				if (principal != null)
					return principal.getURI();

				// type 2 is a role
				if (type < 0 || type == IDirConstants.ROLE_TYPE) {
					IDirRole role = dirSystem.getRoleSystem().lookupRoleByID(uid);
					if (role != null)
						return role.getURI();
				}

				// Directory services are queried in list order; an exception from one is
				// swallowed, so the next is still tried.
				IThingIDList dirServicesIDs = dirSystem.getDirectoryServices();
				for (int i = 0; i < dirServicesIDs.size(); i++) {
					IThingID dirServiceID = dirServicesIDs.getThingID(i);
					IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);
					principal = null;
					try {
						principal = (type < 0) ? dirService.getDirQueryProvider().lookupByID(uid)
								: dirService.getDirQueryProvider().lookupByID(type, uid);
						if (principal == null)
							continue;
						return principal.getURI();
					} catch (PortalException e) {
					}
				}
			}

			return null;
		}

		public IURI lookupPrincipalHelper(Object id) throws PortalException {
			return lookupPrincipalHelper(id, -1);
		}

		/**
		 * A URI that already is a thing ID is returned as is. Otherwise the looked-up object
		 * supplies the ID if it is a directory principal (its directory principal ID) or a thing
		 * view; anything else gives null.
		 */
		public IThingID getThingIDHelper(IURI uri) throws PortalException {
			if (uri == null)
				return null;
			if (uri instanceof IThingID)
				return (IThingID) uri;

			Object obj = PortalSystem.getPortalSystem().lookup(uri);

			if (obj instanceof IDirPrincipal) {
				IDirPrincipal dirPrincipal = (IDirPrincipal) obj;
				return dirPrincipal.getDirectoryPrincipalID();
			}

			if (obj instanceof IThingView)
				return ((IThingView) obj).getThingID();

			return null;
		}

		/**
		 * Text starting with a digit is read as a numeric ID and converted through the default
		 * meta context's thing ID service. For example, 1234 goes there, while 12ab fails to parse
		 * and falls through to acquireURI like any other text. Empty text and a PortalException
		 * both give null.
		 */
		public IURI getURIHelper(String id) {
			if (StringTools.isEmpty(id))
				return null;
			try {
				if (Character.isDigit(id.charAt(0))) {
					int intID = Integer.parseInt(id);
					IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
					IThingIDService thingIDService = mm.getDefaultContext().getThingIDService();
					return thingIDService.convertToCurrentFormat(intID);
				}
			} catch (NumberFormatException ex) {
			}

			try {
				return PortalSystem.getPortalSystem().acquireURI(id);
			} catch (PortalException e) {
				return null;
			}
		}

		/**
		 * Case-insensitive name-to-number lookup: High gives 2; an unknown or null name gives
		 * TASK_PRIORITY_NONE.
		 */
		public int getIntPriorityHelper(String priority) {
			Iterator<Map.Entry<Integer, String>> it = FieldValueConverter.m_priorityMapHelper.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, String> entry = it.next();
				String priorityName = entry.getValue();
				if (priorityName.equalsIgnoreCase(priority)) {
					Integer priorityValue = entry.getKey();
					return priorityValue.intValue();
				}
			}
			return ITask.TASK_PRIORITY_NONE;
		}

		/**
		 * Same lookup over status names: Completed gives 3 and Cancelled 5; an unknown name gives
		 * -1, the same code as undefined.
		 */
		public int getIntStatusHelper(String status) {
			Iterator<Map.Entry<Integer, String>> it = FieldValueConverter.m_statusMapHelper.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, String> entry = it.next();
				String statusName = entry.getValue();
				if (statusName.equalsIgnoreCase(status)) {
					Integer statusValue = entry.getKey();
					return statusValue.intValue();
				}
			}
			return -1;
		}
	};

	/**
	 * Dates become epoch milliseconds as Long, and numeric strings are parsed to Long. This runs
	 * in both modes, since the base convert only skips the wildcard rewrite when isDB is false.
	 */
	class DateValueConverter extends FieldValueConverter {

		public DateValueConverter() {
			super();
		}

		public DateValueConverter(boolean isDB) {
			super(isDB);
		}

		public Object convert(Object value, String operator) { // expect
																// operator to be
																// one of: >, <,
																// or =
			value = super.convert(value, operator);

			if (value instanceof Date) {
				// Shifts the bound by operator: > adds 999 ms and < subtracts 1. For example, a
				// Date at 5000 ms gives 5999 for >, 4999 for <, and 5000 for anything else.
				int miliseconds = 0;
				if (operator.equalsIgnoreCase(">"))
					miliseconds = 999;
				if (operator.equalsIgnoreCase("<"))
					miliseconds = -1;
				value = new Long(((Date) value).getTime() + miliseconds);
			}

			// A string that is not a whole number makes parseLong throw NumberFormatException out
			// of convert.
			if (value instanceof String) {
				value = new Long(Long.parseLong((String) value));
			}

			return value;
		}

	};

	/**
	 * Behaves as URIValueConverter; the override only delegates.
	 */
	class TaskTypeIDValueConverter extends URIValueConverter {

		public TaskTypeIDValueConverter() {
			super();
		}

		public TaskTypeIDValueConverter(boolean isDB) {
			super(isDB);
		}

		public Object convert(Object value, String operator) {
			return super.convert(value, operator);
		}

	};

	/**
	 * Task IDs are compared as integers in both modes, and like is turned into equals.
	 */
	class TaskIDValueConverter extends FieldValueConverter {

		public TaskIDValueConverter() {
			super();
		}

		public TaskIDValueConverter(boolean isDB) {
			super(isDB);
		}

		/**
		 * Skips the base convert, so null and empty strings go through getIntValue and come out as
		 * -1.
		 */
		public Object convert(Object value, String operator) {
			return getIntValue(value);
		}

		public String operator(Object value, String operator) {
			return ITaskSearchQuery.OPERATOR_LIKE.equals(operator) ? ITaskSearchQuery.OPERATOR_EQUALS : operator;
		}

		/**
		 * An Integer passes through, a numeric string is parsed and a thing ID gives its DB ID;
		 * anything else, including unparseable text and null, gives -1.
		 */
		Integer getIntValue(Object value) {
			if (value instanceof Integer)
				return (Integer) value;

			if (value instanceof String) {
				try {
					return new Integer(Integer.parseInt((String) value));
				} catch (NumberFormatException e) {
					return new Integer(-1);
				}
			}

			if (value instanceof IThingID)
				return ((IThingID) value).getDbID();

			return new Integer(-1);
		}
	};

	/**
	 * Resolves a URI-valued search value to its thing ID, but only for the equality and membership
	 * operators; other operators return the base result.
	 */
	class URIValueConverter extends FieldValueConverter {

		private Logger logger = LoggerFactory.getLogger(getClass());

		public URIValueConverter() {
			super();
		}

		public URIValueConverter(boolean isDB) {
			super(isDB);
		}

		public Object convert(Object value, String operator) {
			value = super.convert(value, operator);

			if (ITaskSearchQuery.OPERATOR_EQUALS.equals(operator) || ITaskSearchQuery.OPERATOR_IN.equals(operator)
					|| ITaskSearchQuery.OPERATOR_NOT_EQUALS.equals(operator)
					|| ITaskSearchQuery.OPERATOR_NOT_IN.equals(operator)) {
				try {
					IURI uri = null;

					if (value instanceof String) {
						uri = PortalSystem.getPortalSystem().acquireURI((String) value);
					}

					else if (value instanceof IURI)
						uri = (IURI) value;

					if (uri != null) {
						IThingID thingID = getThingIDHelper(uri);

						// Database mode yields the DB integer ID, otherwise the thing-ID string; a
						// URI that resolves to no thing ID keeps the original value.
						value = (thingID != null) ? isDB ? thingID.getDbID() : thingID.toString() : value;
					} else if (!(value instanceof Integer)) {
						if (value instanceof String) {
							try {
								value = isDB ? Integer.valueOf(Integer.parseInt((String) value)) : value;
							} catch (NumberFormatException e) {
								value = -1;
							}
						} else
							value = -1;
					}
				} catch (PortalException e) {
					// Lookup failures are logged and turn into -1 rather than propagating.
					logger.warn(e.getMessage(), e);

					return -1;
				}
			}

			return value;
		}

	};

	/**
	 * Resolves a user string to a principal of any type and returns its DB ID or thing-ID string;
	 * an unresolved name gives null, and non-string values pass through.
	 */
	class UserValueConverter extends FieldValueConverter {

		private Logger logger = LoggerFactory.getLogger(getClass());

		public UserValueConverter() {
			super();
		}

		public UserValueConverter(boolean isDB) {
			super(isDB);
		}

		public Object convert(Object value, String operator) {
			value = super.convert(value, operator);

			if (value instanceof String) {
				try {
					IURI principal = null;

					IThingID thingID = null;

					principal = lookupPrincipalHelper(value);
					thingID = getThingIDHelper(principal);

					if (thingID == null)
						return null;

					return !isDB ? thingID.toString() : thingID.getDbID();
				} catch (PortalException e) {
					logger.warn(e.getMessage(), e);

					return null;
				}
			}

			return value;
		}

	};

	/**
	 * Builds values for principal list fields; every operator except the four null and empty tests
	 * is rewritten to in.
	 */
	class AcceptedByListValueConverter extends FieldValueConverter {

		private Logger logger = LoggerFactory.getLogger(getClass());

		public AcceptedByListValueConverter() {
			super();
		}

		public AcceptedByListValueConverter(boolean isDB) {
			super(isDB);
		}

		public String operator(Object value, String operator) {
			if (operator.equals(ITaskSearchQuery.OPERATOR_IS_EMPTY) || operator.equals(ITaskSearchQuery.OPERATOR_IS_NOT_EMPTY)
					|| operator.equals(ITaskSearchQuery.OPERATOR_IS_NULL) || operator.equals(ITaskSearchQuery.OPERATOR_IS_NOT_NULL))
				return operator;
			return ITaskSearchQuery.OPERATOR_IN;
		}

		/**
		 * Does not call the base convert. Only the first element of a string array is used, and an
		 * Integer becomes %,id,%. Anything else, including null, is logged and gives the empty
		 * string, as does a lookup failure.
		 */
		public Object convert(Object value, String operator) {
			String convertedValue = "";

			try {
				if (value instanceof String[]) {
					String[] arr = (String[]) value;

					if (arr.length > 0)
						convertedValue = findUserAndFormatResult(operator, arr[0]);
				}

				else if (value instanceof String)
					convertedValue = findUserAndFormatResult(operator, (String) value);

				else if (value instanceof Integer) {
					convertedValue = "%," + value + ",%";
				}

				else {
					logger.warn("AcceptedByList Is Empty");
				}
			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
			}
			return convertedValue;
		}

		/**
		 * An unresolved principal returns the input text unchanged. Otherwise, with = or <> the
		 * result is ,id,. With other operators it is %,id,% in database mode, or ,id, outside it.
		 */
		private String findUserAndFormatResult(String operator, String value) throws PortalException {
			String convertedValue = value;

			IURI principal = null;

			IThingID thingID = null;

			principal = lookupPrincipalHelper(value);

			thingID = getThingIDHelper(principal);

			if (thingID != null) {
				if (!ITaskSearchQuery.OPERATOR_EQUALS.equals(operator) && !ITaskSearchQuery.OPERATOR_NOT_EQUALS.equals(operator))
					convertedValue = isDB ? "%," + thingID.getDbID().toString() + ",%" : "," + thingID.toString() + ",";
				else
					convertedValue = "," + (isDB ? thingID.getDbID().toString() : thingID.toString()) + ",";
			}
			return convertedValue;
		}
	};

	/**
	 * Resolves a numeric or URI string through getURIHelper and wraps the thing's ID as %,id,% in
	 * both modes. Non-strings, unresolved values and lookup failures give the empty string.
	 */
	class CurrentUserValueConverter extends FieldValueConverter {

		private Logger logger = LoggerFactory.getLogger(getClass());

		public CurrentUserValueConverter() {
			super();
		}

		public CurrentUserValueConverter(boolean isDB) {
			super(isDB);
		}

		public Object convert(Object value, String operator) {

			try {
				if (!(value instanceof String)) {
					return "";
				}
				IThingID thingID = getThingIDHelper(getURIHelper((String) value));

				if (thingID == null)
					return "";
				return "%," + (isDB ? thingID.getDbID().toString() : thingID.toString()) + ",%";
			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
				return "";
			}

		}
	};

	/**
	 * Priority names become numbers, with like turned into equals; for example, low becomes 4,
	 * while an Integer passes through.
	 */
	class PriorityValueConverter extends FieldValueConverter {

		public PriorityValueConverter() {
			super();
		}

		public PriorityValueConverter(boolean isDB) {
			super(isDB);
		}

		public String operator(Object value, String operator) {
			return ITaskSearchQuery.OPERATOR_LIKE.equals(operator) ? ITaskSearchQuery.OPERATOR_EQUALS : operator;
		}

		public Object convert(Object value, String operator) {
			value = super.convert(value, operator);

			if (value instanceof String)
				value = new Integer(getIntPriorityHelper((String) value));

			return value;
		}

	};

	/**
	 * Status names become numeric codes, with like turned into equals; for example, suspended
	 * becomes 2 and unknown text -1.
	 */
	class StatusValueConverter extends FieldValueConverter {

		public StatusValueConverter() {
			super();
		}

		public StatusValueConverter(boolean isDB) {
			super(isDB);
		}

		public String operator(Object value, String operator) {
			return ITaskSearchQuery.OPERATOR_LIKE.equals(operator) ? ITaskSearchQuery.OPERATOR_EQUALS : operator;
		}

		public Object convert(Object value, String operator) {
			value = super.convert(value, operator);

			if (value instanceof String) {
				value = new Integer(getIntStatusHelper((String) value));
			}

			return value;
		}

	};

}
