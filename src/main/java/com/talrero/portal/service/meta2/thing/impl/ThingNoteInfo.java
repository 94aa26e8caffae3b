/*
 * Caches a thing's notes in a list and writes new notes through stored procedures.
 * loadExtendedInfo reads the rows from spGetThingNotes, and the list stays null when there are
 * none. addNote inserts a row and then stores the note text as a CLOB in a single transaction,
 * retrying after deadlocks, and then puts the note at the front of the cached list.
 * saveExtendedInfo replays the cached notes through addNote in an order that rebuilds the same
 * list.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.impl.DeadlockHandler;
import com.talrero.portal.service.meta2.thing.INote;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingNoteInfo;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.impl.SimpleListView;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.List;

public class ThingNoteInfo extends ThingInfoBase implements IThingNoteInfo
{
  /**
   * The list is null before loading, when the thing has no notes, and after a failed load.
   */
  IListView<INote> notes;

  public ThingNoteInfo(IThingID thingID)
  {
    super(thingID);
  }

  public void loadExtendedInfo() throws MetaException
  {
    IListView<INote> notesList = null;

    try(ISqlWorker worker = mc.createWorker())
    {
      Object[] params = {thingID.getDbID()};
      ResultSet rs = worker.executeQueryProcResult("spGetThingNotes", params);
      while(rs.next())
      {
        if( notesList == null)
          notesList = new SimpleListView<INote>();

        IThingID idUser = mc.getThingIDService().createThingID("user", rs.getInt(1));
        // Column 2 is read as epoch milliseconds.
        Time t = new Time(rs.getLong(2));
        int idNote = rs.getInt(3);
        String note = worker.getClob( rs, 4 );
        Note n = new Note(t, note, idNote, idUser);
        notesList.add( n );
      }
    }
    catch(SQLException e)
    {
      notes = null;
      throw new MetaException(e);
    }

    notes = notesList;
  }

  public void saveExtendedInfo() throws MetaException
  {
    if (notes == null)
    {
      return;
    }
    List<INote> l = notes;

    notes = null;
    // Walks backwards because addNote inserts at index 0. For example, [c, b, a] adds a, then b,
    // then c, which gives [c, b, a] again. Each note is inserted into the database again and
    // receives a new id.
    for (int i = l.size() - 1; i >= 0; i--)
    {
      INote note = l.get(i);
      addNote(note.getUserID(), note.getNote(), note.getCreated().getTime());
    }
  }


  /**
   * This handler is static, so all instances share it, and initDeadlock resets it at the start of
   * each addNote.
   */
  static DeadlockHandler dlh = new DeadlockHandler();

  public void addNote(IThingID idUser, String note, long time) throws MetaException
  {
    ISqlWorker worker = null;
    Object[] params;
    int idNote = 0;

    try
    {
      worker = mc.createWorker();
      // Turning off auto-commit makes the row insert and the CLOB write commit together, and the
      // catch below rolls both back on a SQLException.
      worker.getConnection().setAutoCommit(false);

      dlh.initDeadlock();

      while (true)
      {
        try
        {
          params = new Object[] { thingID.getDbID(), idUser.getDbID(), BigDecimal.valueOf(time)};
          // Output parameter 4 of spAddNote holds the new note id, which comes back as params[0]
          // and keys the CLOB update.
          int[] outIndexes = new int[] {4};
          params = worker.executeQueryProcOut("spAddNote", params, outIndexes);
          idNote = Atomic.getInt(params[0]);
          worker.executeClobUpdate("TBLNOTE", "NOTE", note, "IDNOTE", params[0]);
          worker.getConnection().commit();
          break;
        }
        catch(DeadlockException e)
        {
          // After handleDeadlock returns, the loop repeats both the insert and the CLOB write.
          dlh.handleDeadlock(e);
        }
      }
    }
    catch(SQLException e)
    {
      if (worker != null)
      {
        try { worker.getConnection().rollback(); } catch(SQLException e1) {}
      }
      throw new MetaException(e);
    }
    finally
    {
      if (worker != null)
      {
        worker.close();
      }
    }

    if (notes == null)
    {
      notes = new SimpleListView<INote>();
    }

    synchronized( this )
    {
      // The newest note goes to index 0, matching the order that saveExtendedInfo relies on.
      notes.add( 0, new Note(new Time( time ), note, idNote, idUser) );
    }
  }

  public IListView<INote> getNotes() throws MetaException
  {
    return notes;
  }

  /**
   * The database delete happens first. Any exception while searching the cached list is ignored,
   * and only the first matching note is removed.
   */
  public void removeNote(int noteID) throws MetaException
  {
    try(ISqlWorker worker = mc.createWorker())
    {
      Object[] params = {new Integer( noteID)};
      worker.executeUpdateProc("spNoteRemove", params);
    }
    catch(SQLException e)
    {
      throw new MetaException(e);
    }

    // find it in and remove from the note list if it is there
    try
    {
      if( notes != null )
      {
        for( int i = 0; i < notes.size(); i++ )
        {
          INote note = notes.get( i );
          if( note.getNoteID() == noteID )
          {
            notes.remove( i );
            break;
          }
        }
      }
    }
    catch( Exception e ){};
  }

} // ThingNoteInfo
