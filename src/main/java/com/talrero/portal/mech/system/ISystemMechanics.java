package com.talrero.portal.mech.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;

import java.util.List;

/**
 * Mechanics for system level operations: importing core components, computing jar dependencies
 * from an XML import, and firing system property events.
 */
public interface ISystemMechanics extends IMechanics {
  /**
   * State value 4 marks the core component import step; callers compare against this number, so
   * changing it changes which state they recognise.
   */
  public final static int IMPORT_CORE_COMPONENTS_STATE    = 4;

  /**
   * Import core components from the specified XML file system location.  The
   * core components, identified one per line in the associated core components
   * properties file, are imported from XML file specified. 
   * 
   * @param componentProvider service component provider
   * @param target parent container thing to install into
   * @param corePropFileLoc Core Component Properties file to load from
   */
  public List<IComponent> importCoreComponents(IComponentProvider componentProvider, IThingID target, String corePropFileLoc) throws PortalException;
  
  /**
   * Command Methods 
   */
  /**
   * Given the location of an XML based dump file, determine the list of Jar dependencies
   * required by the methods of the classes that own those items within the xml.  The
   * dependency computation uses the dependencyAnnotation attribute within any exported
   * <item> elements.
   * <p>
   * The classloader services are used to load classes using the Fully Qualified Java
   * Class Name provided in the dependencyAnnotation.  The methods used are of the form
   * getDependencyAnnotation() to avoid coding a necessary dependency on any particular
   * Java class. Similarly, getDependencies() returns the dependencies encoded as a 
   * comma seperated list of Jars.  These classes will be invoked by reflection.
   * <p> 
   * The returned dependency is a List of strings containing paths to JARs.  The order 
   * of the JARs is determined by looking for facilities tagged as a predecessor to the
   * current facility.  The relative order of facilities provided in the records not related
   * hierarchically (i.e. one is not a predecessor of the other) is undefined relative 
   * to each other.    
   * 
   * @param xmlLoc The URI of the XML containing a thing definition archive
   * @return A list of strings, each string containing an Java archive (JAR) path
   *  (i.e. file URI) of a dependency of the method on the target system.
   * @throws PortalException
   */
  public List<String> computeDependenciesFromXMLImport(String xmlLoc) throws PortalException; 
  
  /**
   * Fires a system property modified event.
   * This method is used to notify the generation of an event from an external 
   * source (e.g. EventService bundle properties service)
   *
   * @param property the property being set
   * @param oldValue the old value.  May be null.
   * @param newValue the new value.  May be null.
   * @throws PortalException
   */
  public void fireSystemPropertyEvent(String property, String oldValue, String newValue) throws PortalException;

  /**
   * Overloading of computeDependenciesFromXMLImport(...) method.
   * Takes an additional IDependencyFileLocator object which lets you store the monitor your own files.
   * @param xmlLoc The URI of the XML containing a thing definition archive
   * @param depFileLocator DependencyFileLocator object which handles where to find local dependency files.
   * @return A list of strings, each string containing an Java archive (JAR) path
   *  (i.e. file URI) of a dependency of the method on the target system.
   * @throws PortalException
   * @see com.talrero.portal.mech.system.IDependencyFileLocator
   */
  List<String> computeDependenciesFromXMLImport(String xmlLoc, IDependencyFileLocator depFileLocator) throws PortalException;

}
