/*
 * Turns the many shapes a table's data can arrive in (collections, iterators, enumerations,
 * arrays, newline-separated strings, JDBC result sets, DOM nodes and XPath results) into lists or
 * iterators, and pages them with a paging cookie. executeCommand runs a portal command whose
 * result can be such a source. listToIterator then either slices the source as it comes through
 * listToSlice or, when the cookie names a sort, reads it whole with listToSortedList, which
 * normalises and sorts every row, and slices that forwards or backwards. The cookie is both read
 * (start, page size, sort, order) and written (total row count).
 */
package com.talrero.rtl.util;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.impl.EnumerationIterator;
import com.talrero.rtl.util.obj.impl.NodeIteratorAdapter;
import com.talrero.rtl.util.obj.impl.SliceIterator;
import com.talrero.rtl.util.obj.impl.SliceReverseIterator;
import com.talrero.rtl.util.xml.XMLUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;


public class DynamicTableTools 
{
	private static Logger logger = LoggerFactory.getLogger(DynamicTableTools.class);
	

	/**
	 * Key in the command properties for an extra parameter string that executeCommand parses and
	 * merges into the bean properties.
	 */
	public static final String PROPERTY_PARAMETERS = "parameters";

	public static final String PROPERTY_COOKIE = "pagingCookie";


	/**
	 * Looks the command up against the resource when one is given, otherwise by name alone, and
	 * throws POP.005.0013 if none is found. Properties are layered in order: the caller's map is
	 * copied, values parsed from its parameters string overwrite same-named keys, and resourceURI
	 * goes in last so it wins over both. The caller's map must not be null, since the HashMap copy
	 * constructor rejects it; the map itself is not modified.
	 */
	public static Object executeCommand(IContext context, IURI resource, String command, Map<String,?> properties) 
		throws PortalException
	{
		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
		ICommand cmd = null;

		if (resource!=null) {
			cmd = cm.getCommand(context, command, resource);		
		} else {
			cmd = cm.getCommand(context, command);
		}

		if (cmd==null) {
			throw new PortalException(com.talrero.portal.resources.System.class,"POP.005.0013",new Object[]{command});
		}

		Map<String,Object> cmdProps = new HashMap<String,Object>(properties);
		String parameters = (String)(properties.get(PROPERTY_PARAMETERS));
		if (parameters!=null && parameters.length()>0) {
			Map<String,String> paramsMap = new HashMap<String,String>();
			com.talrero.caf.common.StringTools.parseParameters(parameters, 0 , paramsMap);
			
			cmdProps.putAll(paramsMap);
		}

		if (resource!=null) {
			cmdProps.put("resourceURI", resource);
		}

		ICommandBean bean = cmd.createBean(context,cmdProps);
		return cmd.handle(context,bean);
	}


	/**
	 * Gives the sorter uniform rows: strings go through ListTools, collections are copied, and
	 * iterators and enumerations are drained into lists, which consumes them. Any other object,
	 * null included, comes back unchanged.
	 */
	public static Object normalizeRow(Object row) throws PortalException {
		if (row instanceof String) {
			return ListTools.stringToList((String)row);
		} else if (row instanceof Collection) {
			return new ArrayList<Object>((Collection<?>)row);
		} else if (row instanceof Iterator) {
			return ListTools.iteratorToList((Iterator<?>)row);
		} else if (row instanceof Enumeration) {
			return ListTools.iteratorToList(new EnumerationIterator<Object>((Enumeration<?>)row));
		} else {
			return row;
		}
	}

	/**
	 * Unlike sliceToIterator, an unsupported type or null yields an empty iterator rather than
	 * null. A string, a node's value or an XPath object's string value is split into ids by
	 * idrefsToList, while a NodeList or NodeIterator yields the nodes themselves.
	 */
	public static java.util.Iterator<?> idsrefsToIterator(Object idrefs) throws PortalException {
		if (idrefs instanceof Iterator) {
			return (Iterator<?>)idrefs;
		} else if (idrefs instanceof Enumeration) {
			return new EnumerationIterator<Object>((Enumeration<?>)idrefs);
		} else if (idrefs instanceof Collection) {
			return ((Collection<?>)idrefs).iterator();
		} else if (idrefs instanceof Object[]) {
			return java.util.Arrays.asList((Object[])idrefs).iterator();
		} else if (idrefs instanceof String) {
			return idrefsToList((String)idrefs).iterator();
		} else if (idrefs instanceof Node) {
			return idrefsToList(((Node)idrefs).getNodeValue()).iterator();
		} else if (idrefs instanceof NodeList) {
			return new NodeIteratorAdapter(new XMLUtil.NodeListIterator((NodeList)idrefs));
		} else if (idrefs instanceof NodeIterator) {
			return new NodeIteratorAdapter((NodeIterator)idrefs);
		} else if (idrefs instanceof org.apache.xpath.objects.XObject) {
			return idrefsToList(((org.apache.xpath.objects.XObject)idrefs).str()).iterator();
		} else {
			return Collections.emptyIterator();
		}
	}

	/**
	 * Trims, then splits on any of comma, space, tab, carriage return and newline; the input must
	 * not be null.
	 */
	public static List<String> idrefsToList(String idrefs) throws PortalException {
		return com.talrero.caf.common.StringTools.getDelimitedList(idrefs.trim(),", \t\n\r");
	}


	/**
	 * A positive specified size is used as is, with no lookup. Otherwise the user's preferred size
	 * is fetched, and a PortalException there is only logged at debug level. If the size is still
	 * below 1 it falls back to 10, so specified 0 with a user preference of 0 gives 10.
	 */
	public static int getPageSize(IContext context, int specifiedPageSize)
			throws com.talrero.portal.PortalException
	{
		int pageSize = specifiedPageSize;
		
		if (pageSize<1) {
			try {
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IUserMechanics user = (IUserMechanics)mm.getMechanics(context.getUserID());
				pageSize = user.getPageSize(context.getUserID());
			} catch (com.talrero.portal.PortalException e) {
				logger.debug(e.getMessage(),e);
			}
			if (pageSize<1) {
				pageSize = 10;
			}
		}

		return pageSize;
	}

	/**
	 * The cookie is ignored; the count comes from countRows(Object).
	 */
	public static int countRows(Object list, com.talrero.portal.service.view.IPagingCookie cookie) 
		throws com.talrero.portal.PortalException
	{
		return countRows(list);
	}

	/**
	 * A size that cannot be known without consuming the source counts as 0: a non-empty Iterator
	 * or Enumeration is marked -1 and then clamped, as are null and unsupported types. Only
	 * hasNext or hasMoreElements is called on those, so no element is consumed. A String counts
	 * its non-blank lines, and a Node counts its direct children.
	 */
	public static int countRows(Object list) 
		throws com.talrero.portal.PortalException
	{
		int listSize = -1;

		if (list instanceof Collection) {
			listSize = ((Collection<?>)list).size();
		} else if (list instanceof Iterator) {
			listSize = ((Iterator<?>)list).hasNext() ? -1 : 0 ;
		} else if (list instanceof Enumeration) {
			listSize = ((Enumeration<?>)list).hasMoreElements() ? -1 : 0 ;
		} else if (list instanceof Object[]) {
			listSize = ((Object[])list).length;
		} else if (list instanceof String) {
			List<String> scratchlist = csvRowsToList((String)list);
			listSize = scratchlist.size();
		} else if (list instanceof Node) {
			listSize = ((Node)list).getChildNodes().getLength();
		} else if (list instanceof NodeList) {
			listSize = ((NodeList)list).getLength();
		}
		
		return  ( listSize>0 )  ?  listSize  :  0;
	}

	/**
	 * Lists are returned as is and arrays are wrapped as a fixed-size view, so changes made
	 * through the result reach the caller's object. Other sources are copied, and iterators,
	 * enumerations, result sets and node iterators are drained along the way. Null or an
	 * unsupported type gives null.
	 */
	public static List<?> sliceToList(Object slice) throws PortalException {
		if (slice instanceof List) {
			return (List<?>)slice;
		} else if (slice instanceof Iterator) {
			List<Object> result = new ArrayList<Object>(16);
			Iterator<?> i = (Iterator<?>)slice;
			while (i.hasNext()) {
				result.add(i.next());
			}
			return result;
		} else if (slice instanceof Enumeration) {
			return Collections.list((Enumeration<?>)slice);
		} else if (slice instanceof Collection) {
			return new ArrayList<Object>((Collection<?>)slice);
		} else if (slice instanceof Object[]) {
			return java.util.Arrays.asList((Object[])slice);
		} else if (slice instanceof String) {
			return csvRowsToList((String)slice);
		} else if (slice instanceof ResultSet) {
			return resultSetToList((ResultSet)slice);
		} else if (slice instanceof Node) {
			return nodeListToList(((Node)slice).getChildNodes());
		} else if (slice instanceof NodeList) {
			return nodeListToList((NodeList)slice);
		} else if (slice instanceof NodeIterator) {
			return nodeIteratorToList((NodeIterator)slice);
		} else if (slice instanceof org.apache.xpath.objects.XObject) {
			try {
				return nodeListToList(((org.apache.xpath.objects.XObject)slice).nodelist());
			} catch (javax.xml.transform.TransformerException e) {
				throw new PortalException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * Lazy counterpart to sliceToList: sources are wrapped rather than copied, except a String,
	 * which is split into its lines first. Null or an unsupported type gives null.
	 */
	public static Iterator<?> sliceToIterator(Object slice) throws PortalException {
		if (slice instanceof Iterator) {
			return (Iterator<?>)slice;
		} else if (slice instanceof Enumeration) {
			return new EnumerationIterator<Object>((Enumeration<?>)slice);
		} else if (slice instanceof Collection) {
			return ((Collection<?>)slice).iterator();
		} else if (slice instanceof Object[]) {
			return java.util.Arrays.asList((Object[])slice).iterator();
		} else if (slice instanceof String) {
			return csvRowsToList((String)slice).iterator();
		} else if (slice instanceof ResultSet) {
			return new com.talrero.rtl.jdbc.ResultSetIterator((ResultSet)slice);
		} else if (slice instanceof Node) {
			return new NodeIteratorAdapter(new XMLUtil.NodeListIterator(((Node)slice).getChildNodes()));
		} else if (slice instanceof NodeList) {
			return new NodeIteratorAdapter(new XMLUtil.NodeListIterator((NodeList)slice));
		} else if (slice instanceof NodeIterator) {
			return new NodeIteratorAdapter((NodeIterator)slice);
		} else if (slice instanceof org.apache.xpath.objects.XObject) {
			try {
				return new NodeIteratorAdapter(((org.apache.xpath.objects.XObject)slice).nodeset());
			} catch (javax.xml.transform.TransformerException e) {
				throw new PortalException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * The cookie must not be null, and its start is 1-based, so it is shifted to a 0-based index
	 * before a page is cut. A null list gives null.
	 */
	public static Iterator<?> listToIterator(IContext context, Object list, com.talrero.portal.service.view.IPagingCookie cookie) throws PortalException {
		if (list!=null) {
			String sort = cookie.getSort();
			if (com.talrero.caf.common.StringTools.isEmpty(sort)) {
				return listToSlice(list, cookie);
			} else {
				final List<?> scratchlist = listToSortedList(context,list,cookie);

				final int start = cookie.getStart()-1;
				final int length = cookie.getPageSize();
				
				final boolean ascending = cookie.getOrderAtoZ();

				if (ascending) 
				{
					return new SliceIterator<Object>(scratchlist,start,length);
				}
				else
				{
					// Descending pages are indexed from the end of the ascending list: with 25
					// rows and cookie start 11, start is 10 and newstart is 25-(10+1) = 14.
					final int newstart = (scratchlist.size()-(start+1));
					return new SliceReverseIterator<Object>(scratchlist, newstart, length);
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * The total is set on the cookie only where the size is known up front (list, collection,
	 * array, string, node, node list). For iterators, enumerations, result sets, node iterators
	 * and XPath results the cookie keeps whatever total it already had. List is tested before
	 * Collection, so lists reach SliceIterator's List constructor.
	 */
	public static Iterator<?> listToSlice(Object list, com.talrero.portal.service.view.IPagingCookie cookie) throws PortalException 
	{
		final int start = cookie.getStart()-1;
		final int length = cookie.getPageSize();

		if (list instanceof List) 
		{
			cookie.setTotal(((List<?>)list).size());
			return new SliceIterator<Object>((List<?>)list, start, length);
		}
		else if (list instanceof Iterator) 
		{
			return new SliceIterator<Object>((Iterator<?>)list, start, length);
		} 
		else if (list instanceof Enumeration) 
		{
			return new SliceIterator(new EnumerationIterator<Object>((Enumeration<?>)list), start, length);
		}
		else if (list instanceof Collection) 
		{
			cookie.setTotal(((Collection<?>)list).size());
			return new SliceIterator<Object>(((Collection<?>)list).iterator(), start, length);
		} 
		else if (list instanceof Object[]) 
		{
			cookie.setTotal(((Object[])list).length);
			return new SliceIterator<Object>((Object[])list, start, length);
		} 
		else if (list instanceof String) 
		{
			List<String> scratchlist = csvRowsToList((String)list);
			cookie.setTotal(scratchlist.size());
			return new SliceIterator<String>(scratchlist, start, length);
		} 
		else if (list instanceof ResultSet) 
		{
			return new SliceIterator(new com.talrero.rtl.jdbc.ResultSetIterator((ResultSet)list), start, length);
		}
		else if (list instanceof Node) 
		{
			cookie.setTotal(((Node)list).getChildNodes().getLength());
			return new SliceIterator(new NodeIteratorAdapter(new XMLUtil.NodeListIterator(((Node)list).getChildNodes())), start, length);
		} 
		else if (list instanceof NodeList) 
		{
			cookie.setTotal(((NodeList)list).getLength());
			return new SliceIterator(new NodeIteratorAdapter(new XMLUtil.NodeListIterator((NodeList)list)), start, length);
		}
		else if (list instanceof NodeIterator) 
		{
			return new SliceIterator(new NodeIteratorAdapter((NodeIterator)list), start, length);
		}
		else if (list instanceof org.apache.xpath.objects.XObject) 
		{
			try 
			{
				return new SliceIterator(new NodeIteratorAdapter(((org.apache.xpath.objects.XObject)list).nodeset()), start, length);
			}
			catch (javax.xml.transform.TransformerException e)
			{
				throw new PortalException(e);
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Every supported input is collected into a list built here; a List input falls into the
	 * Collection branch and is copied. Rows can therefore be replaced and reordered without
	 * touching the caller's object. Null or an unsupported type returns null before the cookie is
	 * changed.
	 */
	public static List<?> listToSortedList(IContext context, Object list, com.talrero.portal.service.view.IPagingCookie cookie)
		throws PortalException
	{
		List<?> scratchlist = null;
		if (list instanceof Iterator) 
		{
			List<Object> templist = new ArrayList<Object>(64);
			Iterator<?> i = (Iterator<?>)list;
			while (i.hasNext()) {
				templist.add(i.next());
			}				
			scratchlist = templist;
		} 
		else if (list instanceof Enumeration) 
		{
			scratchlist = Collections.list((Enumeration<?>)list);
		} 
		else if (list instanceof Collection) 
		{
			scratchlist = new ArrayList<Object>((Collection<?>)list);
		} 
		else if (list instanceof Object[]) 
		{
			// Copied, so normalising and sorting leave the caller's array as it is.
			scratchlist = new ArrayList<Object>(java.util.Arrays.asList((Object[])list));
		}
		else if (list instanceof String) 
		{
			scratchlist = csvRowsToList((String)list);
		}
		else if (list instanceof ResultSet) 
		{
			scratchlist = resultSetToList((ResultSet)list);
		}
		else if (list instanceof Node) 
		{
			scratchlist = nodeListToList(((Node)list).getChildNodes());
		}
		else if (list instanceof NodeList) 
		{
			scratchlist = nodeListToList((NodeList)list);
		}
		else if (list instanceof NodeIterator) 
		{
			scratchlist = nodeIteratorToList((NodeIterator)list);
		}
		else if (list instanceof org.apache.xpath.objects.XObject) 
		{
			try 
			{
				scratchlist = nodeListToList(((org.apache.xpath.objects.XObject)list).nodelist());
			}
			catch (javax.xml.transform.TransformerException e)
			{
				throw new PortalException(e);
			}
		}
		else
		{
			return null;
		}
		// The total is the full row count before paging.
		cookie.setTotal(scratchlist.size());

		// Each row is replaced in place by its normalizeRow form before sorting, so the sort
		// expression sees rows in one shape. An empty list from a blank string is never written
		// to.
		for (int i=0; i<scratchlist.size(); i++) {
			((List)scratchlist).set(i,normalizeRow(scratchlist.get(i)));
		}


		DynamicExpressionTools.sort(scratchlist, cookie.getSort(), context);
		
		return  scratchlist;
	}

	/**
	 * Each row becomes a map with three kinds of key: $resultSetIndex holds the 0-based row
	 * number, and each value is stored under both its 1-based column position as a string and its
	 * column name. With columns ID and NAME, the second row maps $resultSetIndex to 1, "1" and
	 * "ID" to its id, and "2" and "NAME" to its name. An SQLException is logged as a warning and
	 * the rows read so far are returned, and the result set is consumed.
	 */
	public static List<Map<String,Object>> resultSetToList(ResultSet rs) {
		int rowIndex = 0;
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>(16);

		try {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Map<String,Object> properties = new HashMap<String,Object>(columns*3);

				properties.put("$resultSetIndex",new Integer(rowIndex++));

				for (int i=1; i<=columns; i++) {
					Object o1 = rs.getObject(i);

					properties.put(String.valueOf(i), o1);

					properties.put(rs.getMetaData().getColumnName(i), o1);

				}
				list.add(properties);
			}
		} catch (java.sql.SQLException e) {
			logger.warn(e.getMessage(),e);
		}

		return list;
	}

	public static List<Node> nodeListToList(NodeList nl) {
		List<Node> list = new ArrayList<Node>(nl.getLength());
		for (int i=0; i<nl.getLength(); i++) {
			list.add(nl.item(i));
		}
		return list;
	}

	public static List<Node> nodeIteratorToList(NodeIterator i) {
		List<Node> list = new ArrayList<Node>(16);
		Node n;
		for (n = i.nextNode(); n != null; n = i.nextNode()) {
			list.add(n);
		}
		return list;
	}

	/**
	 * Splits on newline, trims each row and drops blank ones, so "a\r\n\n b \nc" gives a, b and c,
	 * because trim also removes the carriage return. Null or empty input gives an immutable empty
	 * list.
	 */
	public static List<String> csvRowsToList(String s) {
		if (s==null || s.length()<1) {
			return Collections.emptyList();
		}

		List<String> result = new ArrayList<String>(16);

		int start = 0;
		int end = s.indexOf('\n');
		while (end!=-1) {
			String row = s.substring(start,end).trim();
			if (row.length()>0) {
				result.add(row);
			}
			start = end+1;
			end = s.indexOf('\n',start);
		}

		String row = s.substring(start).trim();
		if (row.length()>0) {
			result.add(row);
		}

		return result;
	}

}
