package com.talrero.rtl.util;

/**
 * Since java.util.LinkedList does not support removal of 
 * arbitrary items in constant time, this class is used to 
 * mark items as being within a LinkedList.
 */
public class LinkedListEntry
{
  /**
   * Links are plain fields with no checks; callers must keep previous and next consistent on both
   * neighbours, and null marks either end of the list.
   */
  protected LinkedListEntry m_listPrevious = null;
  protected LinkedListEntry m_listNext = null;
  
  /**
   * The <code>getNext()</code> method gets the next<br>
   * LinkedListEntry in the list.<br>
   * @return LinkedListEntry, Next item
   */
  public LinkedListEntry getNext()
  {
    // Null means this entry is the last one or is not in a list.
    return m_listNext;
  }
  /**
   * The <code>setNext()</code> method sets the next<br>
   * LinkedListEntry in the list.<br>
   *
   * @param next LinkedListEntry, Next item
   */
  public void setNext(LinkedListEntry next)
  {
    m_listNext = next;
  }
  /**
   * The <code>getPrevious()</code> method gets the previous<br>
   * LinkedListEntry in the list.<br>
   * @return LinkedListEntry, Previous item
   */
  public LinkedListEntry getPrevious()
  {
    return m_listPrevious;
  }
	/**
   * The <code>setPrevious()</code> method sets the previous<br>
   * LinkedListEntry in the list.<br>
   *
   * @param previous LinkedListEntry, Previous item
   */
  public void setPrevious(LinkedListEntry previous)
  {
    m_listPrevious = previous;
  }
}
