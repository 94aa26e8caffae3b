/*
 * Doubly linked list of CacheEntry objects that keeps its links in the entries themselves, so an
 * entry can be unlinked or moved to the front without searching. New and moved entries go to the
 * head, and removeLast takes from the tail.
 */
package com.talrero.portal.service.cache.impl;

/**
 * Implementation of a linked list class which has a head and tail pointer and
 * uses the next and previous methods of the CacheEntries.
 */
public class LinkedList {
	private CacheEntry head = null;
	private CacheEntry tail = null;
	
	public void addFirst(CacheEntry entry) {
		_addFirst(entry);
	}
	
	private void _addFirst(CacheEntry entry) {
		if (head == null) {
			head = entry;
			tail = entry;
			head.setPrevious(null);
			head.setNext(null);
		} else {
			entry.setNext(head);
			entry.setPrevious(null);
			head.setPrevious(entry);
			head = entry;
		}
	}
	
	public CacheEntry removeLast() {
		return _removeLast();
	}
	
	/**
	 * Returns the removed tail, or null for an empty list; the removed entry's links are cleared
	 * so it can be re-added.
	 */
	private CacheEntry _removeLast() {
		CacheEntry oldTail = tail;
		if (tail != null) {
			if (head == tail) {
				head = null;
				tail = null;
			} else {
				tail = tail.getPrevious();
				tail.setNext(null);
			}
			oldTail.setNext(null);
			oldTail.setPrevious(null);
		}
		return oldTail;
	}
	
	public void removeFirst() {
		_removeFirst();
	}
	
	private void _removeFirst() {
		if (head != null) {
			if (head == tail) {
				head = null;
				tail = null;
			} else {
				CacheEntry entry = head;
				head = head.getNext();
				head.setPrevious(null);
				entry.setNext(null);
				entry.setPrevious(null);
			}
		}
	}
	
	public void remove(CacheEntry entry) {
		_remove(entry);
	}
	
	/**
	 * Entries that are neither head nor tail are spliced out: with A, B, C, removing B links A to
	 * C. An entry with a null neighbour here only has its own links cleared.
	 */
	private void _remove(CacheEntry entry) {
		if (entry == tail) {
			_removeLast();
		} else if (entry == head) {
			_removeFirst();
		} else { // we have more entries in list, so no head/tail settings are necessary
			CacheEntry next = entry.getNext();
			CacheEntry prev = entry.getPrevious();
			if ((next != null) && (prev != null)) {
				prev.setNext(next);
				next.setPrevious(prev);
			}
			entry.setNext(null);
			entry.setPrevious(null);
		}
	}
	/**
	 * Synchronized variant of moveToHead
	 */
	public synchronized void moveToHeadSync(CacheEntry entry) {
		_remove(entry);
		_addFirst(entry);
	}
	public void moveToHead(CacheEntry entry) {
		_remove(entry);
		_addFirst(entry);
	}
	
	public CacheEntry getHead() {
		return head;
	}
	
	public CacheEntry getTail() {
		return tail;
	}
}
