/*
 * Makes sure a network location is settled on Mac OS X Snow Leopard or later before the workflow
 * moves on. doProcess returns a DoneRequest early when reverting, when the OS is older, when a
 * location is already stored, when the arguments ask to keep the current location, or when the Mac
 * network reader is missing. If the selected profile names a location, the code switches to it,
 * creating it if needed, and stores that name as SELECTED_LOCATION. Otherwise it returns a
 * LocationRequest prompt, but only when more than one location exists. The user's answer returns
 * through addSelection, which stores it and reruns doProcess.
 */
package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.workflow.block.request.LocationRequest;
import com.telsavan.app.xpc.workflow.block.selection.LocationSelection;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.mac.common.MacOsProvider;
import com.telsavan.common.os.mac.common.network.networksetup.NetworkSetupReader;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardNetworkSetupReader;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.block.WorkflowBlock;

import org.apache.log4j.Logger;

public class LocationBlock implements WorkflowBlock
{
   private static final Logger log = Logger.getLogger(LocationBlock.class.getName());
   private final SelectionHandler selectionHandler;
   private final OsProvider osProvider;

   public LocationBlock(SelectionHandler selectionHandler, OsProvider osProvider)
   {
      this.selectionHandler = selectionHandler;
      this.osProvider = osProvider;
   }

   @Override
   public DataType[] getPrerequisites()
   {
      // doProcess casts the stored profile and reads its location setting with no null check, so
      // it relies on this prerequisite being met first.
      return new DataType[] {DataType.SELECTED_PROFILE};
   }

   @Override
   public DataType[] getGuaranteedOutput()
   {
      return new DataType[] {DataType.SELECTED_LOCATION};
   }

   @Override
   public GuiTab getWorkflowTab()
   {
      return XpcConstants.WELCOME;
   }

   @Override
   public boolean reset()
   {
      log.info(getClass().getSimpleName() + " reset.");
      return true;
   }

   @Override
   public DispatchRequest doProcess(boolean revert)
   {
      log.info("Starting LocationBlock.doProcess...");

      // No location change is undone here; a revert passes straight through.
      if (revert)
         return DoneRequest.INSTANCE;

      if (!OsConstants.isMacSnowLeopardOrLater())
         return DoneRequest.INSTANCE;

      log.debug("System is Snow Leopard or greater.  Will check locations...");

      // This guard ends the block once a name is stored, whether by the profile path or by
      // addSelection after a prompt, so a rerun does not prompt again.
      if (selectionHandler.getObject(DataType.SELECTED_LOCATION) != null)
         return DoneRequest.INSTANCE;

      log.debug("  - A location has not yet been selected.");

      Arguments arguments = (Arguments) selectionHandler.getObject(DataType.ARGUMENTS);
      boolean useCurrentLocation = false;
      // With no ARGUMENTS object the flag stays false and the normal location lookup goes ahead.
      if (arguments != null)
         useCurrentLocation = arguments.getUseCurrentLocation();

      if (useCurrentLocation)
      {
         log.info("Arguments specified to use current location.");
         return DoneRequest.INSTANCE;
      }

      if (!(osProvider instanceof MacOsProvider))
         return DoneRequest.INSTANCE;

      log.debug("  - OS provider is Mac.");

      NetworkSetupReader networkSetupReader = ((MacOsProvider)osProvider).getNetworkSetupReader();
      // The location calls used below come only from the Snow Leopard reader. Any other reader is
      // logged with a stack trace, and the block finishes without storing a location.
      if (networkSetupReader == null || !(networkSetupReader instanceof SnowLeopardNetworkSetupReader))
      {
         String error = "We were expecting an instance of SnowLeopardNetworkSetupReader but got: " + networkSetupReader;
         log.error(error, new Exception(error));
         return DoneRequest.INSTANCE;
      }

      SnowLeopardNetworkSetupReader slNetworkSetupReader = (SnowLeopardNetworkSetupReader) networkSetupReader;
      
      log.info("Will look for Location name specified by administrator.");
      Setting setting = ((Profile)selectionHandler.getObject(DataType.SELECTED_PROFILE)).getSettingById(Settings.SettingId.MAC_LOCATION_NAME);
      if (setting != null)
      {
         // The current location is read before any switch, so it still holds the location that was
         // active before this block ran.
         String currentLocation = slNetworkSetupReader.getCurrentLocation();
         String newLocation = setting.getAdditionalValue();
         log.info("Administrator has specified the location name '" + newLocation + "'.");
         // There are three cases: the name already matches the current location, so nothing
         // changes; the name exists, so it is switched to; or the name is missing, so it is added
         // first and then switched to.
         if (newLocation.equals(currentLocation))
         {
            log.info(" - Administrator specified location is the current location.");
         }
         else if (slNetworkSetupReader.hasLocation(newLocation))
         {
            log.info(" - Administrator specified location already exists.  Will switch to it.");
            slNetworkSetupReader.switchLocation(newLocation);
         }
         else
         {
            log.info(" - Administrator specified location does not exist.  Will create and switch to it.");
            slNetworkSetupReader.addLocation(newLocation);
            slNetworkSetupReader.switchLocation(newLocation);
         }
         // currentLocation is the pre-change location. For example, it is "Automatic" when the
         // profile asks for "Office".
         setting.getRuntime().overrideOriginalValue("1", currentLocation, "");
         // The name is stored in every case, including when no switch was needed.
         selectionHandler.setObject(DataType.SELECTED_LOCATION, newLocation);
      }
      else
      {
         // Locations {"Automatic","Office"} produce a prompt. Locations {"Automatic"} finish
         // without prompting and without storing SELECTED_LOCATION.
         if (slNetworkSetupReader.getAllLocations().length > 1)
         {
            log.info("More than one location exists.  We will prompt user.");
            return new LocationRequest();
         }
         else
         {
            log.info("Only a single location exists.  Will skip prompting user.");
            return DoneRequest.INSTANCE;
         }
      }
      return DoneRequest.INSTANCE;
   }

   @Override
   public DispatchRequest addSelection(DispatchResponse selection, boolean revert)
   {
      log.info(getClass().getSimpleName() + " add selection: " + selection);
      
      // Any other response is ignored, and the rerun of doProcess may return the same
      // LocationRequest again.
      if (selection instanceof LocationSelection)
      {
         selectionHandler.setObject(DataType.SELECTED_LOCATION, ((LocationSelection)selection).getLocationName());
      }
      
      return doProcess(revert);
   }
}
