/*
 * An email requisition that carries layout strings for the subject, the plain-text body and an
 * optional HTML body, plus a serializable data object, instead of finished text. Every constructor
 * funnels into the seven-argument one, which hands recipients, to and from to the base class and
 * stores the rest. IThingID arguments are first turned into "address(name)" strings by
 * GeneralEmailService.getEmailAddressWithName. The getters only return the stored values; nothing
 * here fills the layouts with the data.
 */
package com.talrero.portal.service.notification;

import com.talrero.portal.service.meta2.thing.IThingID;

import java.io.Serializable;

public class DynamicEmail extends EmailRequisition
  {  
  private static final long serialVersionUID = 7874012215479015878L;

  private String             m_subjectLayout  = null;
  private String             m_textbodyLayout = null;
  private String             m_htmlbodyLayout = null;
  /**
   * Typed Serializable so this object stays serializable, as its base class declares.
   */
  private Serializable       m_data            = null;
  
  public DynamicEmail( String to, String from, Serializable data, String subject_layout, String text_layout, String html_layout )
    { this( null, to, from, data, subject_layout, text_layout, html_layout ); }
    
  public DynamicEmail( String to, String from, Serializable data, String subject_layout, String text_layout )
    { this( null, to, from, data, subject_layout, text_layout, null ); }
 
  /**
   * When the id resolves to no address, getEmailAddressWithName returns null, so the to address is
   * null; send() then returns false unless recipients are added later.
   */
  public DynamicEmail( IThingID to, String from, Serializable data, String subject_layout, String text_layout, String html_layout )
    { this( null, 
      GeneralEmailService.getEmailAddressWithName( to), from, 
      data, subject_layout, text_layout, html_layout ); }

  public DynamicEmail( IThingID to, String from, Serializable data, String subject_layout, String text_layout )
    { this( null, 
      GeneralEmailService.getEmailAddressWithName( to ), from, 
      data, subject_layout, text_layout, null ); }

  public DynamicEmail( IThingID to, IThingID from, Serializable data, String subject_layout, String text_layout, String html_layout )
    { this( null, 
      GeneralEmailService.getEmailAddressWithName( to ), 
      GeneralEmailService.getEmailAddressWithName( from ), 
      data, subject_layout, text_layout, html_layout ); }

  public DynamicEmail( IThingID to, IThingID from, Serializable data, String subject_layout, String text_layout )
      { this( null, 
      GeneralEmailService.getEmailAddressWithName( to ), 
      GeneralEmailService.getEmailAddressWithName( from ), 
      data, subject_layout, text_layout, null ); }

  public DynamicEmail( String to, IThingID from, Serializable data, String subject_layout, String text_layout, String html_layout )
    { this( null, 
      to, GeneralEmailService.getEmailAddressWithName( from ), 
      data, subject_layout, text_layout, html_layout ); }

  public DynamicEmail( String to, IThingID from, Serializable data, String subject_layout, String text_layout )
    { this( null, 
      to, GeneralEmailService.getEmailAddressWithName( from ), 
      data, subject_layout, text_layout, null ); }
    
  /**
   * The base constructor adds recipients to a set, so duplicates collapse and a null or empty
   * array adds nothing; html_layout may be null, as the shorter overloads pass.
   */
  public DynamicEmail( String[] recipients, String to, String from, Serializable data, String subject_layout, String text_layout, String html_layout )
    {
    super( recipients, to, from );
    m_subjectLayout  = subject_layout;
    m_textbodyLayout = text_layout;
    m_htmlbodyLayout = html_layout;
    m_data = data;
    }
  
  public DynamicEmail( String[] recipients, String to, String from, Serializable data, String subject_layout, String text_layout )
    { this( recipients, to, from, data, subject_layout, text_layout, null ); }

  public String getSubjectLayout() { return m_subjectLayout; }
  public String getTextbodyLayout() { return m_textbodyLayout; }
  public String getHtmlbodyLayout() { return m_htmlbodyLayout; }
  
  /**
   * Returns the same object that was passed to the constructor, not a copy.
   */
  public Serializable getData() { return m_data; }
  }
