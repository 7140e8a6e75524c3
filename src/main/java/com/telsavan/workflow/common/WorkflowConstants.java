/*
 * Collects the enums the workflow code shares: two behaviors, a long list of DataType keys, six
 * item kinds and three confirmation answers. Each DataType constant is paired with a Java Class
 * that getStorageDataClass reads back. Code that holds only a key can use that class to learn what
 * type of value belongs with it.
 */
package com.telsavan.workflow.common;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.assess.util.Modifications;
import com.telsavan.common.cert.IssuedCertificate;
import com.telsavan.common.dispatch.StartingPoint;
import com.telsavan.common.os.mac.leopard.cert.CertificateLoader;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork;
import com.telsavan.common.os.mac.lion.MobileConfigProfile;
import com.telsavan.common.pojo.Content;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.AbstractDataType;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.Credential;
import com.telsavan.report.client.ReportHandler;

public class WorkflowConstants {
    
    /**
     * DataType.SELECTED_BEHAVIOR is paired with this enum's class, so a stored behavior is
     * expected to be CONFIGURE or REVERT.
     */
    public static enum WorkflowBehavior {
        CONFIGURE,
        REVERT;
    }
    
    /**
     * Several constants share one class; CURRENT_OS, DESIRED_PSK and SELECTED_LOCATION all map to
     * String.class. Looking up a constant from its class alone is therefore ambiguous.
     */
    public static enum DataType implements AbstractDataType {
        ARGUMENTS(Arguments.class),
        STARTING_POINT(StartingPoint.class),
        CURRENT_OS(String.class),
        CURRENT_OS_VERSION(String.class),
        SELECTED_BEHAVIOR(WorkflowBehavior.class),
        SELECTED_INTERFACE(NetworkInterface.class),
        SELECTED_CREDENTIAL(Credential.class),
        SELECTED_CONTENT(Content.class),
        SELECTED_NETWORK(Network.class),
        SELECTED_NETWORK_ITEM(NetworkItem.class),
        SELECTED_PROFILE(Profile.class),
        DESIRED_SUPPLICANT_PROFILE_NAME(String.class),
        DESIRED_SSID_NAME(String.class),
        DESIRED_SSID_IS_PSK(Boolean.class),
        DESIRED_PSK(String.class),
        DESIRED_SECURITY_TYPE(LeopardAirportNetwork.SecurityType.class),
        SELECTED_SNAPSHOT(Snapshot.class),
        CURRENT_SNAPSHOT(Snapshot.class),
        MODIFICATIONS(Modifications.class),
        VERIFIED_ELEVATION(Boolean.class),
        VERIFIED_RECONNECT_COMPLETED(Boolean.class),
        /**
         * Unlike the other VERIFIED_ constants, which use Boolean.class, this one is paired with
         * String.class.
         */
        VERIFIED_IP_RECEIVED(String.class),
        VERIFIED_CONNECTION_VALIDATED(Boolean.class),
        CONNECTED(Boolean.class),
        ORIGINAL_SSID(String.class),
        SKIP_MESSAGES(String.class),
        IS_SECONDARY_PASS(Boolean.class),
        RUNTIME_IDENTITY_HANDLE(String.class),
        RUNTIME_ISSUED_CERTIFICATE(IssuedCertificate.class),
        RUNTIME_CERTIFICATE_RESPONSE(CertificateLoader.CertificateResponse.class),
        RUNTIME_REPORT_HANDLER(ReportHandler.class),
        RUNTIME_REPLACEMENT_MOBILECONFIG(MobileConfigProfile.class),
        SELECTED_LOCATION(String.class),
        RUNTIME_TLS_PASSWORD(String.class);
        
        /**
         * Assigned only by the constructor and exposed without a setter, so each constant's class
         * stays fixed for the life of the program.
         */
        private Class<?> storageDataClass;
        
        private DataType(Class<?> storageDataClass) {
            this.storageDataClass = storageDataClass;
        }
        
        public Class<?> getStorageDataClass() {
            return this.storageDataClass;
        }
    }
    
    public static enum ItemType {
        CONTENT,
        NETWORK,
        NETWORK_ITEM,
        PROFILE,
        NETWORK_INTERFACE,
        CREDENTIALS;
    }
    
    /**
     * NONE is a third answer beside CONTINUE and CANCEL. A switch over this enum that covers only
     * the other two leaves NONE unhandled.
     */
    public static enum Confirmation {
        NONE,
        CONTINUE,
        CANCEL;
    }
    
}
