/*
 * Looks up business policies either by name or by URI and reports failure as BizException. The
 * deprecated constants are policy name strings; META_POLICY and BASIC_POLICY share the value
 * "basic".
 */
package com.talrero.portal.bizPolicy.biz;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;

public interface IBizPolicyManager extends IComponentProvider {

  /** @deprecated */
  public static final String SYSTEM_POLICY = "system";

  /** @deprecated */
  public static final String META_POLICY = "basic";

  /** @deprecated */
  public static final String ACCESS_POLICY = "access";

  /** @deprecated */
  public static final String ALIAS_POLICY = "alias";

  /** @deprecated */
  public static final String TOPICSPACE_POLICY = "topicSpace";

  /** @deprecated */
  public static final String BASIC_POLICY = "basic";

  /** @deprecated */
  public static final String FOLDER_POLICY = "folder";

  /** @deprecated */
  public static final String TOPIC_POLICY = "topic";

  /** @deprecated */
  public static final String VERSIONABLE_POLICY = "versionable";

  /** @deprecated */
  public static final String DIRECTORY_POLICY = "directory";

  /** @deprecated */
  public static final String USER_POLICY = "user";

  /** @deprecated */
  public static final String INSTALL_POLICY = "install";


  /**
   * IBizPolicyNames declares the same strings for system, basic, access, alias, folder, topic,
   * versionable, user and install, but not for topicSpace or directory.
   */
  public IBizPolicy getBizPolicy(String name) throws BizException;
  public IBizPolicy getBizPolicy(IURI uri) throws BizException;

}
