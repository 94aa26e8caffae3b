/*
 * Collects the things reachable from a start thing by following one relation for a given number of
 * hops, then optionally follows a second relation from every thing reached, and packs both results
 * into a ThingRegion. The sign of the distance chooses the direction of the first relation. The
 * public findRelated drives three overloads that each work one level down: a list of lists, a
 * single list, then a single ID, where the actual query is routed. merge_arrays flattens the
 * first-step results into one list, and merge_containers groups the second-step pairs by their
 * base ID and drops repeated IDs.
 */
package com.talrero.portal.service.meta2.query.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.IThingDescQuery;
import com.talrero.portal.service.meta2.query.IThingFinder;
import com.talrero.portal.service.meta2.query.IThingRegion;
import com.talrero.portal.service.meta2.storage.IContainer;
import com.talrero.portal.service.meta2.storage.ISimpleContainer;
import com.talrero.portal.service.meta2.storage.IWorkspace;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThingFinder implements IThingFinder {

  IMetaContext mc;

  public ThingFinder(IMetaContext mc) {
    this.mc = mc;
  }

  @Override
  public IThingRegion findRelated(IThingID startID, int primaryRelation, int distance, int secondaryRelation, boolean secondaryDirection) throws MetaException {
    List<IThingIDList> direct = new ArrayList<IThingIDList>();
    List<IThingIDList> indirect = new ArrayList<IThingIDList>();

    // The sign picks the direction and the magnitude the hop count: 3 means three hops with isFrom
    // true, and -2 means two hops with isFrom false.
    boolean isFrom = distance >= 0;
    distance = Math.abs(distance);

    IThingIDList thingIDs = mc.getThingIDService().createThingIDList();
    List<IThingIDList> thingSet = new ArrayList<IThingIDList>();

    thingIDs.add(startID);
    thingSet.add(thingIDs);

    // The start ID counts as a direct result only in the forward direction, so the second step
    // also runs from the start thing only then.
    if (isFrom)
      direct.add(thingIDs);

    IThing thing = startID.getThing();

    IThingDescQuery descQuery = mc.getQueryService().getDescQuery();

    // For relation 5 or 6 going forward from a container or workspace, a single descendant query
    // replaces the hop loop, with distance passed to it as the depth.
    if (isFrom && ((primaryRelation == 5) || (primaryRelation == 6)) && (thing instanceof IContainer || thing instanceof IWorkspace)) {
      thingIDs = descQuery.listAllDescendents(startID, primaryRelation, 0, 0, -1, distance, false);
      direct.add(thingIDs);
    }
    else {
      // Each pass replaces thingSet with the lists found one hop further, so only the newest
      // frontier is expanded. With distance 2, hop one starts from the start ID and hop two from
      // every hop-one result, and both sets land in direct. Distance 0 skips the loop, and an
      // empty hop ends it early.
      while (distance-- > 0) {
        thingSet = findRelated(thingSet, primaryRelation, isFrom);
        if (thingSet.size() == 0)
          break;
        direct.addAll(thingSet);
      }
    }

    // Second step
    if (secondaryRelation != 0) {
      // Each reached ID is paired with each thing it relates to through secondaryRelation: if A
      // relates to X and Y, two one-element lists [A] are added, with bases X and Y.
      Iterator<IThingIDList> item = direct.iterator();
      while (item.hasNext()) {
        thingIDs = item.next();
        if (thingIDs != null) {
          for (int i = 0; i < thingIDs.size(); i++) {
            IThingIDList relatedIDs = findRelated(thingIDs.getThingID(i), secondaryRelation, secondaryDirection);
            if (relatedIDs != null) {
              for (int j = 0; j < relatedIDs.size(); j++) {
                IThingIDList thingContainer = mc.getThingIDService().createThingIDList().add(thingIDs.getThingID(i));
                thingContainer.setBaseThingID(relatedIDs.getThingID(j));
                indirect.add(thingContainer);
              }
            }
          }
        }
      }
    }

    return new ThingRegion(startID, merge_arrays(direct), merge_containers(indirect));
  }

  /**
   * Appends every non-null list into one new list; null entries come from lookups that returned
   * nothing.
   */
  IThingIDList merge_arrays(List<IThingIDList> things) {
    IThingIDList list = mc.getThingIDService().createThingIDList();

    Iterator<IThingIDList> item = things.iterator();
    while (item.hasNext()) {
      IThingIDList temp = item.next();
      if (temp != null)
        list.add(temp);
    }
    return list;
  }

  /**
   * Groups the pairs by base ID in order of first appearance: [A] base X, [B] base X and [A] base
   * X become one list with base X holding A and B. Lookups are linear, so the cost grows with the
   * square of the pair count.
   */
  List<IThingIDList> merge_containers(List<IThingIDList> collections) {
    ArrayList<IThingIDList> newContainers = new ArrayList<IThingIDList>();

    Iterator<IThingIDList> item = collections.iterator();

    while (item.hasNext()) {
      IThingIDList collection = item.next();
      IThingIDList temp = findCollection(newContainers, collection.getBaseThingID());
      if (temp == null) {
        temp = mc.getThingIDService().createThingIDList();
        temp.setBaseThingID(collection.getBaseThingID());
        newContainers.add(temp);
      }

      IThingIDList thingIDs = collection;
      for (int i = 0; i < thingIDs.size(); i++) {
        if (!hasItem(temp, thingIDs.getThingID(i)))
          temp.add(thingIDs.getThingID(i));
      }
    }

    return newContainers;
  }

  /**
   * Returns the first list whose base ID equals thingID, or null when none matches.
   */
  IThingIDList findCollection(List<IThingIDList> collections, IThingID thingID) {
    Iterator<IThingIDList> item = collections.iterator();
    while (item.hasNext()) {
      IThingIDList collection = item.next();
      if (collection.getBaseThingID().equals(thingID))
        return collection;
    }
    return null;
  }

  /**
   * Returns false for a null or empty list or a null ID; otherwise membership relies on the IDs'
   * equals.
   */
  boolean hasItem(IThingIDList collection, IThingID thingID) {
    if (collection == null || collection.size() < 1 || thingID == null)
      return false;
    return collection.getList().contains(thingID);
  }

  /**
   * Sums the lengths of non-null entries; each element is cast to long[], so any other element
   * type throws ClassCastException.
   */
  int getSize(List<?> list) {
    int size = 0;

    Iterator<?> item = list.iterator();
    while (item.hasNext()) {
      long[] thingIDs = (long[]) item.next();
      if (thingIDs != null) {
        size += thingIDs.length;
      }
    }
    return size;
  }

  /**
   * Expands one hop from every list in the frontier and flattens the per-list results into one
   * list.
   */
  List<IThingIDList> findRelated(List<IThingIDList> things, int relationID, boolean isFrom) throws MetaException {
    ArrayList<IThingIDList> list = new ArrayList<IThingIDList>();

    Iterator<IThingIDList> item = things.iterator();
    while (item.hasNext()) {
      list.addAll(findRelated(item.next(), relationID, isFrom));
    }
    return list;
  }

  /**
   * Expands each ID separately; null results are skipped, so the output holds at most one list per
   * input ID.
   */
  List<IThingIDList> findRelated(IThingIDList things, int relationID, boolean isFrom) throws MetaException {
    ArrayList<IThingIDList> list = new ArrayList<IThingIDList>();
    if (things != null) {
      for (int i = 0; i < things.size(); i++) {
        IThingIDList related = findRelated(things.getThingID(i), relationID, isFrom);
        if (related != null)
          list.add(related);
      }
    }
    return list;
  }

  /**
   * Relations 5 to 8 are routed specially: going forward, a simple container is listed through the
   * container query and any other thing through the relation query, while going backward asks for
   * its containers. Every other relation uses the relation query in either direction.
   */
  IThingIDList findRelated(IThingID thingID, int relationID, boolean isFrom) throws MetaException {
    IThingIDList items;

    IThing thing = thingID.getThing();

    if (relationID == 5 || relationID == 6 || relationID == 7 || relationID == 8) {
      if (isFrom) {
        if (thing instanceof ISimpleContainer) {
          items = mc.getQueryService().getContainerQuery().listIDs(thingID, 0, -1);
        }
        else {
          items = mc.getQueryService().getRelationQuery().getRelatedIDs(thingID, isFrom, relationID, 0, -1);
        }
      }
      else {
        items = mc.getQueryService().getRelationQuery().getContainerIDs(thingID, relationID, 0, -1, false);
      }
    }
    else {
      items = mc.getQueryService().getRelationQuery().getRelatedIDs(thingID, isFrom, relationID, 0, -1);
    }

    return items;
  }
}
