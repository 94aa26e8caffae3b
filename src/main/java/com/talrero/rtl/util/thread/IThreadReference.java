package com.talrero.rtl.util.thread;

/**
 * A thread reference is used to denote a thread that should be used instead of the current thread.
 */
public interface IThreadReference
{

  /**
   * returns the actual thread to be used instead of the current thread if non-null
   * @return the thread to be used if non-null
   */
  public Thread getReferencedThread();  
}
