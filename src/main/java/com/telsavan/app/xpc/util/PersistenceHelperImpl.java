/*
 * Stores and loads network configurations and the most recent snapshot as XML strings in an
 * ObjectPersistence store, and turns stored XML back into Content objects with the ParseManager.
 * Every entry is addressed by a category string, taken from the PersistenceType enum, plus an
 * entry name. Reads check both the parsed wrapper and its payload class, and return null instead
 * of throwing. Saves and deletes log persistence errors and report failure as false. The snapshot
 * always uses the one fixed entry name, so each save replaces the previous snapshot.
 */
package com.telsavan.app.xpc.util;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.parse.InvalidXmlException;
import com.telsavan.common.parse.ParseManager;
import com.telsavan.common.persistence.InvalidPersistenceException;
import com.telsavan.common.persistence.ObjectPersistence;
import com.telsavan.common.pojo.Content;

import org.apache.log4j.Logger;

/**
 * Default implementation of a PersistenceHelper.
 */
public class PersistenceHelperImpl implements PersistenceHelper {

  private static final Logger log = Logger.getLogger(PersistenceHelperImpl.class);

  private final ObjectPersistence objectPersistence;
  private final ParseManager parseManager;

  /**
   * The constant names, "SNAPSHOT" and "CONFIGURATION", are used as the storage category strings,
   * so renaming a constant changes where its data is read and written.
   */
  private enum PersistenceType {
    SNAPSHOT, CONFIGURATION
  }

  /**
   * Default persistence helper implementation used for to save and retrieve configuration and
   * snapshot objects.
   */
  public PersistenceHelperImpl(ObjectPersistence objectPersistence, ParseManager parseManager) {
    this.objectPersistence = objectPersistence;
    this.parseManager = parseManager;
  }

  /**
   * @see PersistenceHelper#getLastSnapshot()
   */
  @Override
  public Content getLastSnapshot() {
    try {
      // The snapshot always lives under the fixed LAST_SNAPSHOT key inside the SNAPSHOT category.
      String snapshotXml = objectPersistence.read(PersistenceType.SNAPSHOT.name(), LAST_SNAPSHOT);
      // A null or empty read skips parsing and falls through to the final null return.
      if (snapshotXml != null && snapshotXml.length() > 0) {
        Object o = parseManager.parse(snapshotXml);
        if (o == null || !(o instanceof Content)) {
          log.warn("Discarding last snapshot because it is null or not Content.");
          return null;
        }
        // The wrapper check alone is not enough: a Content whose payload is, for example, a
        // Network is also discarded here.
        if (((Content) o).getContent() == null || !(((Content) o).getContent() instanceof Snapshot)) {
          log.warn("Discarding last snapshot because content is null or not a snapshot.");
          return null;
        }
        return (Content) o;
      }
    } catch (InvalidXmlException e) {
      log.error("Error while loading last snapshot.", e);
    } catch (InvalidPersistenceException e) {
      log.error("Error occurred while loading last snapshot.", e);
    }
    return null;
  }

  /**
   * @see PersistenceHelper#getNetworkConfigNames()
   */
  @Override
  public String[] getNetworkConfigNames() {
    try {
      // On a store error this returns an empty array rather than null, so callers can iterate
      // without a null check.
      return objectPersistence.getAll(PersistenceType.CONFIGURATION.name());
    } catch (InvalidPersistenceException e) {
      log.error("Error while getting network config names.", e);
      return new String[] {};
    }
  }

  /**
   * @see PersistenceHelper#getNetworkConfig(String)
   */
  @Override
  public Content getNetworkConfig(String name) {
    try {
      String networkXml = objectPersistence.read(PersistenceType.CONFIGURATION.name(), name);
      // Unlike getLastSnapshot, there is no empty-string check before parsing; the parsed result
      // is validated only afterwards.
      Object o = parseManager.parse(networkXml);
      // Only a Content carrying a Network payload is returned; every other parse result falls
      // through to null.
      if (o != null && o instanceof Content && ((Content) o).getContent() != null
          && ((Content) o).getContent() instanceof Network) {
        return (Content) o;
      }
    } catch (InvalidXmlException e) {
      log.error("Error while loading network config '" + name + "'.", e);
    } catch (InvalidPersistenceException e) {
      log.error("Error while loading network config '" + name + "'.", e);
    }
    return null;
  }

  /**
   * @see PersistenceHelper#saveNetworkConfig(com.telsavan.common.pojo.Content)
   */
  @Override
  public boolean saveNetworkConfig(Content content) {
    // Validate the content
    if (content == null || content.getContent() == null
        || !(content.getContent() instanceof Network)) {
      return false;
    }
    
    // The network's own name becomes the storage key, so a second config with the same name
    // overwrites the first, and a null or empty name is rejected before anything is written.
    Network network = (Network) content.getContent();
    String name = network.getName();
    if (name == null || name.length() <= 0) {
      return false;
    }
    
    try {
      // The wrapper's XML is stored, which is the form getNetworkConfig parses back.
      objectPersistence.save(PersistenceType.CONFIGURATION.name(), name, content.getXml());
      return true;
    } catch (InvalidPersistenceException e) {
      log.error("Error while saving network config '" + name + "'.", e);
      return false;
    }
  }

  @Override
  public boolean deleteNetworkConfig(String name) {
    try {
      objectPersistence.delete(PersistenceType.CONFIGURATION.name(), name);
      // This reports true whenever delete throws no InvalidPersistenceException.
      return true;
    } catch (InvalidPersistenceException e) {
      log.error("Error while deleting network config '" + name + "'.", e);
      return false;
    }
  }

  /**
   * @see PersistenceHelper#saveSnapshot(com.telsavan.assess.pojo.Snapshot)
   */
  @Override
  public boolean saveSnapshot(Snapshot snapshot) {
    // The snapshot is wrapped in a Content marked valid, because getLastSnapshot only accepts a
    // parsed Content whose payload is a Snapshot.
    Content content = new Content(snapshot);
    content.setIsValid(true);
    try {
      objectPersistence.save(PersistenceType.SNAPSHOT.name(), LAST_SNAPSHOT, content.getXml());
      return true;
    } catch (Exception e) {
      log.error("Error saving last snapshot.", e);
    }
    return false;
  }
}
