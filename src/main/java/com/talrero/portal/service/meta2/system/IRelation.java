package com.talrero.portal.service.meta2.system;

import com.talrero.portal.service.meta2.thing.IThing;

/**
 * The Interface IRelation is an information holder which knows about who and
 * how to inject or extract part of this thing.
 * <p>
 * Users of relation may be plugin(s) or regular code.
 *
 */
public interface IRelation extends IThing {

  /** The renderer relation. */
  public static final String RENDERER_RELATION = "renderer";

  /** The pseudo portlet relation. */
  public static final String PSEUDO_PORTLET_RELATION = "portlet.pseudo";

  /**
   * Relation type codes returned by getRelType(). The values are not contiguous, so each value's
   * meaning is fixed by its number, not by its position.
   */
  public static final int ALLTYPES = 0;
  public static final int PRIMARY_FOLDER = 5;
  public static final int PRIMARY_TOPIC = 6;
  public static final int FOLDER = 7;
  public static final int TOPIC = 8;
  public static final int USER_WIDGET_DATA = 9;

  /**
   * For ATTRIBUTE the related object is an IThing; for PERMISSION it is an IThingACL.
   */
  public static final int ATTRIBUTE = 15;       /* absthing is an IThing */
  public static final int PERMISSION = 16;      /* absthing is an IThingACL */
  public static final int ATTRIBUTE_OF_CHILD = 17;
  public static final int PRESENCE = 20;

  /**
   * Returns one of the int codes above, which are separate from the string relation names.
   */
  public int getRelType();
}
