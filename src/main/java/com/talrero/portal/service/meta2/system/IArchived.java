package com.talrero.portal.service.meta2.system;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;

/**
 * The Interface IArchived provide access to the archive data objects.
 *
 */
public interface IArchived extends IThing, IArchivedInfo {

  /** Destroys the archive. */
  void destroyArchive() throws MetaException;
}
