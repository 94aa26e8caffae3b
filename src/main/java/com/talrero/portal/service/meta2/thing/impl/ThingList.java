/*
 * Implements IThingList without keeping any things: the list field stays null, adds and index
 * updates do nothing, and the getters return null or zero.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingList;

import java.util.List;

public class ThingList implements IThingList {

	List<IThing> list = null;
	public ThingList(){}
	public ThingList(int size){
		
	}
	public ThingList(IThingList listAdd){
		
	}
	public void addThing(IThing thing) {
	}
	public int getEndIndex() {
		return 0;
	}
	public List<IThing> getList() {
		return null;
	}
	public int getStartIndex() {
		return 0;
	}
	public IThing getThing(int index) {
		return null;
	}
	public void setIndexes(int startIndex, int endIndex) {
	}

}
