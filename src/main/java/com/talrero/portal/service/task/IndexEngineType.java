/*
 * Lists index engine kinds; toString gives the lower-case name, so DB becomes "db".
 */
package com.talrero.portal.service.task;

public enum IndexEngineType
{
  DB,
  HPSTRA;
  public String toString(){
      return name().toLowerCase();
  }
}
