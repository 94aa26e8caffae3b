/*
 * Doubly linked list of entries supplied by the caller, with head and tail pointers and a size
 * count. The links are stored in the entries themselves, so an entry can be linked into only one
 * list at a time. Entries are added only at the head and removed from either end or from the
 * middle. Public methods are synchronized and delegate to private underscore methods that assume
 * the lock is held, which lets moveToHead remove and re-add under one lock.
 */
package com.talrero.rtl.util;

public class LinkedList
{
    private LinkedListEntry m_head = null;

    private LinkedListEntry m_tail = null;

    private int m_size = 0;


    public synchronized void addFirst( LinkedListEntry entry )
    {
        _addFirst( entry );
    }


    public synchronized void clear()
    {
        m_head = null;
        m_tail = null;
        m_size = 0;
    }

	
    public int size() { return( m_size ); }
    

    private void _addFirst( LinkedListEntry entry )
    {
        if( m_head == null )
        {
            m_head = entry;
            m_tail = entry;

            m_head.setPrevious( null );
            m_head.setNext( null );
        }
        else
        {
            entry.setNext( m_head );
            entry.setPrevious( null );
            m_head.setPrevious( entry );
            m_head = entry;
        }
        m_size++;
    }


    public synchronized LinkedListEntry removeLast()
    {
        return( _removeLast() );
    }


    /**
     * Returns null on an empty list; the old tail's links are cleared so it can be added again.
     */
    private LinkedListEntry _removeLast()
    {
        LinkedListEntry oldTail = m_tail;
        if( m_tail != null )
        {
            if( m_head == m_tail )
            {
                m_head = null;
                m_tail = null;
            }
            else
            {
                m_tail = m_tail.getPrevious();
                m_tail.setNext( null );
            }
            oldTail.setNext( null );
            oldTail.setPrevious( null );
            m_size--;
        }
        
        return( oldTail );
    }


    public synchronized void removeFirst()
    {
        _removeFirst();
    }


    private void _removeFirst()
    {
        if( m_head != null )
        {
            if( m_head == m_tail )
            {
                m_head = null;
                m_tail = null;
            }
            else
            {
                LinkedListEntry entry = m_head;
                m_head = m_head.getNext();
                m_head.setPrevious( null );
                entry.setNext( null );
                entry.setPrevious( null );
            }
            m_size--;
        }
    }


    public synchronized void remove( LinkedListEntry entry )
    {
        _remove(entry);
    }


    /**
     * The tail is checked first, so a one-entry list goes through _removeLast, which clears both
     * ends.
     */
    private void _remove(LinkedListEntry entry)
    {
        if( entry == m_tail )
        {
            _removeLast();
        }
        else if( entry == m_head )
        {
            _removeFirst();
        }
        else
        {
            if( entry.getNext() != null && entry.getPrevious() != null)
            {
                entry.getPrevious().setNext( entry.getNext() );
                entry.getNext().setPrevious( entry.getPrevious() );
            }
            entry.setNext( null );
            entry.setPrevious( null );
            m_size--;
        }
    }


    /**
     * Also works for the current head, which is taken out and then put back at the front.
     */
    public synchronized void moveToHead( LinkedListEntry entry )
    {
        _remove( entry );
        _addFirst( entry );
    }


    public synchronized LinkedListEntry getHead()
    {
        return( m_head );
    }


    public synchronized LinkedListEntry getTail()
    {
        return( m_tail );
    }
}
