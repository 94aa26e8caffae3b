package com.talrero.rtl.script.gsp;

import com.talrero.portal.PortalException;

import java.util.ResourceBundle;

public class GSPException extends PortalException {

    private static final long serialVersionUID = -845314819278569353L;

    /**
     * Zero means unknown; GSP.parse fills in its own position only when these are below 1, so the
     * position from the innermost parse that failed is kept.
     */
    protected int m_line = 0;
    protected int m_column = 0;
    protected String m_file = null;

    /**
     * Wrapped throwable, also passed to the superclass; it stays null for the message-id
     * constructors.
     */
    protected Throwable m_root = null;


    public GSPException( Class<? extends ResourceBundle> resourceBundleClass, String msgID) 
    {
        super((Class) resourceBundleClass, msgID);
    }

    public GSPException( Class<? extends ResourceBundle> resourceBundleClass, String msgID, Object[] args) 
    {
        super((Class) resourceBundleClass, msgID, args);
    }

  public GSPException( Throwable t )
  {
    super( t );
    m_root = t;
  }

  public GSPException( Throwable t, String fileName )
  {
    super( t );
    m_root = t;
    m_file = fileName;
  }

  public GSPException( Class<? extends ResourceBundle> resourceBundleClass, String msgID, int line, int column ) 
  {
        super((Class) resourceBundleClass, msgID);
    m_line = line;
    m_column = column;
  }

  public GSPException( Throwable t, int line, int column )
  {
    super( t );
    m_root = t;
    m_line = line;
    m_column = column;
  }

  public Throwable getRoot()
  {
    return m_root;
  }

  public int getLine()
  {
    return m_line;
  }

  public void setLine( int line )
  {
    m_line = line;
  }

  public int getColumn()
  {
    return m_column;
  }

  public void setColumn( int column )
  {
    m_column = column;
  }

  public String getFile()
  {
    return m_file;
  }

  public void setFile( String file )
  {
    m_file = file;
  }

  public String getMessage()
  {
    return super.getMessage() + getFileLineColumnInfo();
  }

  public String getLocalizedMessage()
  {
    return super.getLocalizedMessage() + getFileLineColumnInfo();
  }

  protected String getFileLineColumnInfo()
  {
    return " (" + (m_file != null ? (m_file + ": ") : "" ) + "line " + m_line
      + ", col " + m_column + ")";
  }

  /**
   * Sets the file only if none is recorded yet, and returns this so the call can be used directly
   * in a throw statement.
   */
  public GSPException updateFileName( String fileName ) {
    if (m_file == null) m_file = fileName;
    return this;
  }
}
