/*
 * Contract for a set of integer rights. It offers membership tests, in-place union, difference and
 * intersection, single-right changes, and conversion to an int, array, collection or iterator.
 */
package com.talrero.portal.service.meta2.access;

import java.util.Collection;
import java.util.Iterator;

public interface IRightSet
{
	boolean hasRight(int right);
	boolean hasAllRights(IRightSet rightSet);

	void addAll(IRightSet rightSet);
	void removeAll(IRightSet rightSet);
	void retainAll(IRightSet rightSet);
	void setRight(int right);
	void unsetRight(int right);
	
	int toInt();
	int[] toIntArray();
	int size();
	Collection<Integer> toCollection();
	Iterator<Integer> iterator();
}
