package com.talrero.portal.bizPolicy.command.spelling;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * Command bean for the CheckSpelling command: the language of the dictionary and the text.
 */
public class CheckSpellingBean extends CommandBean
{
  private static final long serialVersionUID = 3702855218204476180L;

  protected String m_dictionary;
  protected String m_text;

  /**
   * Clears both fields so a reused bean carries no earlier dictionary or text.
   */
  public void release() {
    m_dictionary = null;
    m_text = null;
    super.release();
  }

  public String getDictionary() {
    return m_dictionary;
  }

  public void setDictionary(String dictionary) {
    m_dictionary = dictionary;
  }

  public String getText() {
    return m_text;
  }

  public void setText(String text) {
    m_text = text;
  }
}
