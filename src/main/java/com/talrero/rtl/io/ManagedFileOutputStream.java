package com.talrero.rtl.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Adds resource locks management features to a normal file output stream.<br>
 * Uses FileIOManager class internally.
 * 
 */
public class ManagedFileOutputStream extends FileOutputStream
{
  /** Associated lock manager. */
  private FileIOManager m_manager = null;

  /**
   * Constructor.
   * @param file file to open for writing
   * @param manager resource locks manager
   */
  public ManagedFileOutputStream(File file, FileIOManager manager) throws FileNotFoundException
  {
    super(file);
    m_manager = manager;
  }

  /**
   * Constructor.
   * @param fdObj
   * @param manager resource locks manager
   */
  public ManagedFileOutputStream(FileDescriptor fdObj, FileIOManager manager) throws FileNotFoundException
  {
    // Wraps a descriptor that is already open; closing this stream still releases the manager's
    // lock.
    super(fdObj);
    m_manager = manager;
  }

  /**
   * Constructor.
   * @param name name of the file to open for writing
   * @param manager resource locks manager
   */
  public ManagedFileOutputStream(String name, FileIOManager manager) throws FileNotFoundException
  {
    super(name);
    m_manager = manager;
  }

  /**
   * Constructor.
   * @param name name of the file to open for writing
   * @param append whether to append to the end of the file
   * @param manager resource locks manager
   */
  public ManagedFileOutputStream(String name, boolean append, FileIOManager manager) throws FileNotFoundException
  {
    // With append true, writes go to the end of the existing file instead of truncating it.
    super(name, append);
    m_manager = manager;
  }

  /**
   * Closes this stream and releases lock on the file.
   * @see java.io.FileOutputStream#close()
   */
  @Override
  public void close() throws IOException
  {
    // The file is closed and flushed before the lock is released, so the lock is still held while
    // pending bytes are written.
    super.close();
    // m_manager is not null-checked; a null manager throws here, after the file has already been
    // closed.
    m_manager.releaseResourceLock();
  }
}
