package com.talrero.portal.service.meta2.thing;

import java.util.List;

/**
 * A list of loaded things, with the start and end indexes that mark its slice of a larger result.
 */
public interface IThingList
{
	List<IThing> getList();
	
	IThing getThing(int index);

	void addThing(IThing thing);

	/**
	 * Getter for start index
	 * 
	 * @return start index
	 */
	int getStartIndex();

	/**
	 * Getter for end index
	 * 
	 * @return end index
	 */
	int getEndIndex();

	/**
	 * Setter for start and end index
	 * 
	 * @param startIndex
	 * @param endIndex
	 */
	void setIndexes(int startIndex, int endIndex);
}
