/*
 * Holds an ordered list of thing ids, which add and merge keep free of duplicates by equals,
 * together with optional paging state. The constructors copy ids as given and do not remove
 * duplicates. A list can instead be tied to a stored procedure with setQuery, after which
 * query(start, end) clears it and reloads one page through ResultSetUtil. The start and end
 * indexes and the base thing id are only stored for callers, and no method here reads them.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.rtl.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ThingIDList implements IThingIDList {

	private List<IThingID> list = new ArrayList<>();
	private int startIndex;
	private int endIndex;
	private IThingID baseThingID;
	
	public ThingIDList(){}
	public ThingIDList(int size){
		list = new ArrayList<>(size);
	}
	public ThingIDList(IThingIDList listAdd){
		if(listAdd == null){
			return;
		}
		if(listAdd.getList() == null ){
			return;
		}
		list.addAll(listAdd.getList());
	}

	public ThingIDList(Collection<? extends IThingID> collection) {
		if (collection != null) {
			list.addAll(collection);
		}
	}
	
	/**
	 * Skips an id that is already present, so each single add costs a linear scan.
	 */
	public IThingIDList add(IThingID thingID) {
		if ( ! list.contains(thingID)){
			list.add(thingID);
		}
		return this;
	}
	
	public IThingIDList add(final IThingIDList thingIDlist) {
		if (thingIDlist == null || thingIDlist.getList() == null)
			return this;
		list.addAll(thingIDlist.getList());
		// Rebuilds the list with distinct and keeps the first occurrence of each id in order; with
		// ThingID every invalid id equals every other, so only the first invalid one stays.
		list = list.stream().distinct().collect(Collectors.toList());
		return this;
	}
	public IThingIDList add(final IThingID[] thingIDs) {
		if (thingIDs  == null || thingIDs.length == 0)
			return this;
		list.addAll(Arrays.asList(thingIDs));
		list = list.stream().distinct().collect(Collectors.toList());	//based on IThingID.equals() 
		return this;
	}
	
	public boolean contains(IThingID thingID) {
		return (list!=null) ? list.contains(thingID) : false;
	}
	
	public int size() {
		if(list!=null) {
			return list.size();
		}
		return 0;
	}
	
	/**
	 * Returns a new list that copies the clamped range. A negative or too large end becomes the
	 * size, a negative start becomes 0, and a start at or past the size gives an empty list: for
	 * size 5, subList(-2, 9) copies all five, while subList(3, 1) still throws from List.subList.
	 */
	public IThingIDList subList(int start, int end) {
		if (list == null)
			return this;
		if (end < 0 || end > list.size())
			end = list.size();
		if (start < 0)
			start = 0;
		if (start >= list.size())
			return new ThingIDList();
		return new ThingIDList(list.subList(start, end));
	}
	
	public int getEndIndex() {
		return endIndex;
	}
	public List<IThingID> getList() {
		return list;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public IThingID getThingID(int index) {
		// Returns null for an index at or past the size instead of throwing.
		if (list != null && index < list.size()) {
			return list.get(index);
		} else {
			return null;
		}
	}
	public String getThingString(){
		if(list == null){
			return null;
		}
		// Writes each id into a ten-character slot, left-aligned and padded with spaces, with 0
		// for an invalid id: ids 42 and then an invalid one give 42 and eight spaces, then 0 and
		// nine spaces.
		int len = list.size();
		StringBuffer buf = new StringBuffer(len * 10);
		for(int x = 0; x < len; x++){
			buf.append("          ");
		}
		for(int i = 0; i< len; i++){
			String strID = "0";
			IThingID thingID = getThingID(i);
			if(thingID.isValid()){
				strID = thingID.getDbID().toString();
			}
			buf.replace(i*10, i*10+strID.length(), strID);
		}
		return buf.toString();
	}
	public void setIndexes(int startIndex, int endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}
	
	public boolean hasQuery(){
		return hasQuery;
	}
	/**
	 * Replaces the list content with the requested page of the stored query,
	 * loaded through ResultSetUtil.basicPagedThingList(). Does nothing if no query is set.
	 * @throws MetaException 
	 */
	public void query(int startIndex, int endIndex) throws MetaException {
		if(!hasQuery) {
			return;
		}
		this.list.clear();
		ResultSetUtil.basicPagedThingList(this, endIndex, startIndex, params, sp, mc);
	}
	public void remove(IThingID thingID) {
		if (list == null || thingID == null)
			return;
		list.remove(thingID);
		
	}
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.thing.IThingIDList#remove(com.talrero.portal.service.meta2.thing.IThingIDList)
	 */
	public void remove(IThingIDList thingIDList) {
		if (list == null || thingIDList == null)
			return;
		list.removeAll(thingIDList.getList());
	}

	/**
	 * The query state is transient, so a deserialized list reports no query and query does
	 * nothing.
	 */
	transient Object[] params = null;
	transient String sp = null;
	transient boolean hasQuery = false;
	transient IMetaContext mc = null;
	public void setQuery(Object[] params, String sp, IMetaContext mc) {
		this.params = params;
		this.sp = sp;
		this.mc = mc;
		hasQuery = true;
	}
	public IThingID getBaseThingID() {
		return baseThingID;
	}
	public void setBaseThingID(IThingID baseThingID) {
		this.baseThingID = baseThingID;
	}
	
	public boolean equals(Object o){
		if(o == null){
			return false;
		}
		if(o instanceof IThingIDList == false){
			return false;
		}
		IThingIDList listO = (IThingIDList)o;
		return ObjectUtil.equal(this.list, listO.getList());
		
	}

	/**
	 * Same de-duplicating append as add(IThingIDList), but an empty or null list is skipped and
	 * nothing is returned.
	 */
	public void merge(IThingIDList otherList) {
		if (otherList != null && otherList.size() > 0) {
			list.addAll(otherList.getList());
			list = list.stream().distinct().collect(Collectors.toList());
		}
	}

	public IThingID[] toArray() {
		return list.toArray(new IThingID[size()]);
	}
}
