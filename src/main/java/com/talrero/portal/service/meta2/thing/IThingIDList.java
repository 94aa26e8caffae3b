package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;

import java.util.List;

/**
 * A list of IDs that can be filled directly or set to a deferred query. query(start, end) sets the
 * index window and then runs the query. The start and end indexes record which slice of the full
 * result this list holds.
 */
public interface IThingIDList
{
	/**
	 * Get the list
	 * 
	 * @return the list
	 */
	List<IThingID> getList();
	
	/**
	 * Returns the size of this list.
	 * 
	 * @return The size of this list.
	 */
	int size();

	/**
	 * Extracts a sublist from this list.
	 * 
	 * @param begin
	 *            The beginning index (inclusive).
	 * @param end
	 *            The ending index (exclusive).
	 * @return subList The sublist created.
	 */
	IThingIDList subList(int begin, int end);

	/**
	 * Get the thingid at specified index
	 * 
	 * @param index the index
	 * @return the thing id at specified index
	 */
	IThingID getThingID(int index);

	/**
	 * Adds a single thingID to this collection.
	 * @param thingID IThingID The ThingID to add.
	 * @return this the ThingIDList.
	 */
	IThingIDList add(IThingID thingID);

	/**
	 * Adds the supplied IDs to this collection.
	 * @param thingIDs The IDs to add.
	 * @return this the ThingIDList.
	 */
	IThingIDList add(IThingID[] thingIDs);
	/**
	 * Adds every ID from another list and returns this list so calls can be chained.
	 */
	IThingIDList add(IThingIDList thingIDs);

	/**
	 * Method used to determine if the thingID
	 * is contained within this collection.
	 * @return containsID Returns true if the
	 * thingID is in this collection.
	 */
	boolean contains(IThingID thingID);

	/**
	 * Getter for start index
	 * 
	 * @return the start index
	 */
	int getStartIndex();

	/**
	 * Getter for end index
	 * 
	 * @return the end index
	 */
	int getEndIndex();

	/**
	 * Setter for start and end index
	 * 
	 * @param startIndex
	 * @param endIndex
	 */
	void setIndexes(int startIndex, int endIndex);

	/**
	 * Return a String representing the IDs in the list.
	 */
	String getThingString();

	/**
	 * Removes a single thingID from the collection
	 * @param thingID The ThingID to remove
	 */
	void remove(IThingID thingID);

	/**
	 * Removes IDs contained in the supplied collection
	 * from this collection.
	 * @param thingIDs A collection containing the
	 * IDs to remove.
	 */
	void remove(IThingIDList thingIDs);

	/**
	 * Method used to set the indexes and perform the query.
	 * 
	 * @param startIndex
	 *            Start index
	 * 
	 * @param endIndex
	 *            End index
	 */
	void query(int startIndex, int endIndex) throws MetaException;

	/**
	 * Method to determine if the list is
	 * the result of a query.
	 * @return hasQuery Returns true if the list
	 * has been set with a query.
	 */
	boolean hasQuery();

	/**
	 * Sets a thingID list to be the result of
	 * a query.
	 * @param whereClauseParams The bind parameters for the "where clause"
	 * @param query The query that generates the list.
	 */
	void setQuery(Object[] whereClauseParams, String query, IMetaContext mctx);

	/**
	 * Getter for baseThingID
	 * 
	 * @return the base thing id
	 */
	IThingID getBaseThingID();

	/**
	 * Setter for baseThingID
	 * 
	 * @param baseThingID
	 *            the base thing id to set
	 */
	void setBaseThingID(IThingID baseThingID);

	/**
	 * Merges the supplied list into this collection.
	 * @param mergeList IThingIDList A IThingIDList containing the IDs
	 * to merge into this collection.
	 */
	void merge(IThingIDList mergeList);

	/**
	 * Returns the IDs as an array.
	 */
	IThingID[] toArray();
	
	/**
	 * Implementations define list equality by overriding this.
	 */
	@Override
	boolean equals(Object other);
}
