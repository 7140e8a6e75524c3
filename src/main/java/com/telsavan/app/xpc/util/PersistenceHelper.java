package com.telsavan.app.xpc.util;

import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.pojo.Content;

/**
 * Interface with methods for persisting data to and from the computer.
 */
public interface PersistenceHelper {

  /**
   * Key under which saveSnapshot writes and getLastSnapshot reads, so only one snapshot is kept
   * under this name and each save targets the same entry.
   */
  String PREFERENCES = "Preferences";
  /**
   * Implementations must return null, not throw, when the stored snapshot is missing or cannot be
   * read.
   */
  String LAST_SNAPSHOT = "LastSnapshot";

  /**
   * @return the last persisted snapshot or null if no snapshot exists
   */
  Content getLastSnapshot();

  /**
   * Retrieve all of the persisted network config names.
   * 
   * @return All of the persisted network config names.
   */
  String[] getNetworkConfigNames();

  /**
   * Retrieve the network config associated with the provided name.
   * @param name The name of the network config to retrieve.
   * @return The found network config or null if it is not found.
   */
  Content getNetworkConfig(String name);

  /**
   * Save a network config to the file system.
   * @param config The target network config.
   * @return True if the save was successful.
   */
  boolean saveNetworkConfig(Content config);
  
  /**
   * Method to delete a network from persistent storage.
   * @param name The name of the network config to delete.
   * @return If the network config was deleted.
   */
  boolean deleteNetworkConfig(String name);

  /**
   * Interface method to save the given Snapshot to the file system.
   * @param snapshot The target Snapshot.
   * @return True if the save was successful.
   */
  boolean saveSnapshot(Snapshot snapshot);
}
