/*
 * String constants naming business policies, most of them one lowercase word. Several share their
 * values with the deprecated constants of IBizPolicyManager.
 */
package com.talrero.portal.bizPolicy.biz;

/**
 * Biz policy names.
 */
public interface IBizPolicyNames {


  public static final String DIRECTORY_SYSTEM = "directorysystem";

  public static final String DIRECTORY_SERVICE = "directoryservice";

  public static final String PRINCIPAL = "principal";

  public static final String USER = "user";

  public static final String GROUP = "group";

  public static final String ROLE = "role";

  /**
   * Some values are camelCase, as here and for TASK_AUDIT, so a case-sensitive comparison must
   * keep the capital letters.
   */
  public static final String PRINCIPAL_ATTRIBUTE = "principalAttribute";

  public static final String ACCESS = "access";

  public static final String SUBSCRIPTION = "subscription";

  public static final String SCHEDULE = "schedule";

  public static final String INSTALL = "install";

  public static final String PORTLET = "portlet";

  public static final String CLASSMANAGER = "classmanager";
  
  /**
   * The value is the abbreviation schedpub, not the constant name in lowercase.
   */
  public final static String SCHEDULE_PUBLISH = "schedpub";

  public static final String ALIAS = "alias";
  
  public static final String ALIAS2 = "alias2";

  public static final String SYSTEM = "system";

  /**
   * Same string as IContext.SERVICE_NAME.
   */
  public static final String CONTEXT = "context";

  public static final String BASIC = "basic";

  public static final String FOLDER = "folder";

  public static final String TOPIC = "topic";
  
  /**
   * VIEW maps to viewable, not view.
   */
  public static final String VIEW = "viewable";
  
  public static final String WEB_SPACE = "webspace";

  public static final String VERSIONABLE = "versionable";
  
  public static final String CACHE = "cache";
  
  public final static String TASK = "task";
  
  public final static String TASK_AUDIT = "taskAudit";
  
  /**
   * Unlike the others, this value ends with the word Bizpolicy.
   */
  public final static String SOCIAL_KEYWORD="socialKeywordsBizpolicy";
  
  public final static String SQL = "sql";
  public static final String LICENSE = "license";

}
