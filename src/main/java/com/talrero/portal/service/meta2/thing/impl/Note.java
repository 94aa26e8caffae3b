/*
 * Holds a note's creation time, text, numeric ID and author, and exposes them both through typed
 * getters and through a lookup keyed by property name. The same five names, created, note, noteID,
 * userID and uri, are used by getProperty, getProperties and getPropertyNames, and uri is computed
 * from the note ID rather than stored. Equality and hashing rest on the note ID alone.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.INote;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.URI;

import java.io.Serializable;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Basic implementation of INote.
 *
 */
public class Note implements INote, Serializable {
private static final long serialVersionUID = 4684938128668194031L;
Time      created;
String    note;
int       noteID;
IThingID  userID;

public Note( Time created, String note, int noteID, IThingID userID ) {
  this.created = created;
  this.note    = note;
  this.noteID  = noteID;
  this.userID  = userID;
}


public IURI getURI() throws PortalException {
  // For noteID 42 this builds the path /note/42.
  StringBuffer buf  = new StringBuffer( 200 );
  buf.append( "/note/" );
  buf.append( getNoteID() );
  return new URI( buf.toString() );
}

@Override
public Time getCreated() {
  return created;
}

@Override
public String getNote() {
  return note;
}

@Override
public int getNoteID() {
  return noteID;
}

@Override
public IThingID getUserID() {
  return userID;
}

/**
 * Equality depends only on noteID and accepts any INote implementation; hashCode is derived from
 * noteID to match.
 */
@Override
public boolean equals( Object obj ) {
  if( (obj != null) && (obj instanceof INote) ) {
    return ( noteID == ((INote) obj).getNoteID() );
  }
  return false;
}

@Override
public int hashCode() {
  return noteID;
}


public Object getProperty( String name ) throws PortalException {
  if ( "created".equals( name ) ) {
    return getCreated();
  }
  else if ( "note".equals( name ) ) {
    return getNote();
  }
  else if ( "noteID".equals( name ) ) {
    return new Integer( getNoteID() );
  }
  else if ( "userID".equals( name ) ) {
    return getUserID();
  }
  else if ( "uri".equals( name ) ) {
    return getURI();
  }
  // Any other name, including a different case such as "NoteID", yields null rather than an error.
  return null;
}

public Map<String, Object> getProperties() throws PortalException {
  // getURI can throw PortalException, in which case no map is returned at all.
  Map<String, Object> map = new HashMap<String, Object> (20);
  map.put( "created", getCreated() );
  map.put( "note", getNote() );
  map.put( "noteID", new Integer( getNoteID() ) );
  map.put( "userID", getUserID() );
  map.put( "uri", getURI() );
  return map;
}

public Collection<String> getPropertyNames() throws PortalException {
  List<String> list  = new ArrayList<String> (5);
  list.add( "created" );
  list.add( "note" );
  list.add( "noteID" );
  list.add( "userID" );
  list.add( "uri" );
  return list;
}

}
