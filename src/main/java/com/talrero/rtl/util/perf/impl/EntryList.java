/*
 * Synchronized doubly linked list of PerfEntry objects whose links live inside the entries
 * themselves. Public methods lock the list and delegate to private helpers, which lets moveToHead
 * and moveToTail unlink and relink under a single lock. next() treats the list as a pool, taking
 * the first entry and resetting its flags, or allocating a new one when the list is empty.
 */
package com.talrero.rtl.util.perf.impl;

public class EntryList {
    private PerfEntry    head = null;
    private PerfEntry    tail = null;

    public EntryList () {}

    public synchronized void addFirst (PerfEntry entry) {_addFirst (entry); }

    private void _addFirst (PerfEntry entry) {
        if (head == null) {
            // On an empty list the entry becomes both head and tail, and any links it still
            // carries are cleared.
            head = tail = entry;
            head.setPrev(null);
            head.setNext(null);
        }
        else {
            entry.setNext(head);
            entry.setPrev(null);
            head.setPrev(entry);
            head = entry;
        }
    }

    public synchronized void addLast (PerfEntry entry) {
        _addLast (entry);
    }

    private void _addLast (PerfEntry entry) {
        if (tail == null) {
            head = tail = entry;
            tail.setPrev(null);
            tail.setNext(null);
        }
        else {
            entry.setPrev(tail);
            entry.setNext(null);
            tail.setNext(entry);
            tail = entry;
        }
    }

    public synchronized PerfEntry removeLast () { return _removeLast (); }

    private PerfEntry _removeLast () {
        PerfEntry oldTail = tail;
        if (tail != null) {
            // A single entry leaves the list empty; otherwise the tail steps back to its
            // predecessor, whose forward link is cut.
            if (head == tail) {
                head = tail = null;
            }
            else {
                tail = tail.getPrev();
                tail.setNext(null);
            }
            // The removed entry's own links are cleared so it can be added again without stale
            // pointers.
            oldTail.setNext(null);
            oldTail.setPrev(null);
        }
        return oldTail;
    }

    public synchronized PerfEntry removeFirst () { return _removeFirst (); }

    private PerfEntry _removeFirst () {
        PerfEntry entry;
        PerfEntry ret = head;
        if (head != null) {
            if (head == tail) {
                head = tail = null;
            }
            else {
                entry = head;
                head = head.getNext();
                head.setPrev(null);
                entry.setNext(null);
                entry.setPrev(null);
            }
        }
        return ret;
    }

    public synchronized void remove (PerfEntry entry) {_remove (entry); }

    private void _remove (PerfEntry entry) {
        // Head and tail are checked first because removing them must also move the list's end
        // pointers; a middle entry is unlinked by joining its two neighbours.
        if (entry == tail) {
            _removeLast();
        }
        else if (entry == head) {
            _removeFirst();
        }
        else {
            if (entry.getNext() != null && entry.getPrev() != null) {
                entry.getPrev().setNext(entry.getNext());
                entry.getNext().setPrev(entry.getPrev());
            }
            entry.setNext(null);
            entry.setPrev(null);
        }
    }

    /**
     * Removing before adding keeps the entry from being linked twice; with A,B,C, moveToHead(C)
     * gives C,A,B and moveToTail(A) gives B,C,A.
     */
    public synchronized void moveToHead (PerfEntry entry) {_remove(entry); _addFirst(entry); }
    public synchronized void moveToTail (PerfEntry entry) {_remove(entry); _addLast(entry); }

    public synchronized PerfEntry getHead () {return head; }
    public synchronized PerfEntry getTail() {return tail; }

    /**
     * Not locked itself; the removal goes through the synchronized removeFirst, and the returned
     * entry is detached before it is handed back.
     */
    public PerfEntry next() {
        PerfEntry ret = removeFirst();
        if (ret != null) {
            ret.isComplete = false;
            ret.isValid = false;
            ret.prev = ret.next = null;
            return ret;
        }

        // alloc a new one
        ret = new PerfEntry();
        return ret;
    }

    /**
     * Only the end pointers are dropped; entries keep their old links until an add method resets
     * them.
     */
    public synchronized void clear() {
        head = tail = null;
    }

}
