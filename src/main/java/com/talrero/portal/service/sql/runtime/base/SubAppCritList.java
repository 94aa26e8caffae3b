/*
 * Lists the criteria things held in one container, picking the container by a criteria type name.
 * A fixed chain of names maps to container ids. The query then joins the container relations to
 * VWTHING and returns every view column for each item in that container.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubAppCritList extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSub_App_Crit_List";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    String critTypeName = (String) args[0];
    // id of the container thing holding the criteria for the given type
    int containerID = 84;

    // Names are compared case-insensitively, so "folder" and "FOLDER" both give 1045. An unmatched
    // name, or null, keeps the default 84.
    if ("Folder".equalsIgnoreCase(critTypeName)) {
      containerID = 1045;
    } else if ("User".equalsIgnoreCase(critTypeName)) {
      containerID = 1054;
    } else if ("Service".equalsIgnoreCase(critTypeName)) {
      containerID = 1057;
    } else if ("Content".equalsIgnoreCase(critTypeName)) {
      containerID = 1068;
    } else if ("Link".equalsIgnoreCase(critTypeName)) {
      containerID = 1076;
    } else if ("Form".equalsIgnoreCase(critTypeName)) {
      containerID = 1080;
    } else if ("Portlet".equalsIgnoreCase(critTypeName)) {
      containerID = 83;
    }

    // The chosen id is the single bound parameter, on IDTHINGCONTAINER. Because of the inner join,
    // only items that also appear in VWTHING are returned.
    return worker
        .executeQuery(
            "SELECT V.* FROM TBLREL_CONTAINER A  INNER JOIN VWTHING V ON A.IDTHINGITEM = V.IDTHING WHERE  IDTHINGCONTAINER = ?",
            new Object[] {new Integer(containerID)}, null);
  }

}
