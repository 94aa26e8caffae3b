package com.talrero.rtl.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Adds resource locks management features to a normal file input stream.<br>
 * Uses FileIOManager class internally.
 * 
 */
public class ManagedFileInputStream extends FileInputStream
{
  /** Associated manager. */
  private FileIOManager m_manager = null;

  /**
   * Constructor.
   * @param file file to open, using this stream.
   * @param manager resource locks manager
   */
  public ManagedFileInputStream(File file, FileIOManager manager) throws FileNotFoundException
  {
    super(file);
    m_manager = manager;
  }

  /**
   * Constructor.
   * @param fdObj
   * @param manager resource locks manager
   */
  public ManagedFileInputStream(FileDescriptor fdObj, FileIOManager manager)
  {
    super(fdObj);
    m_manager = manager;
  }

  /**
   * 
   * @param name
   * @param manager resource locks manager
   */
  public ManagedFileInputStream(String name, FileIOManager manager) throws FileNotFoundException
  {
    super(name);
    m_manager = manager;
  }

  /**
   * 
   * @see java.io.FileInputStream#close()
   */
  @Override
  public void close() throws IOException
  {
    // The file is closed before the lock is released, so the lock is never dropped while the
    // handle is still open.
    super.close();
    // m_manager is not null-checked; a stream built with a null manager throws here, after the
    // file has already been closed.
    m_manager.releaseResourceLock();
  }
}
