/*
 * Reports the last definition update and last scan times, where TIMESTAMP_UNKNOWN (zero) marks an
 * unknown value.
 */
package com.telsavan.common.os.windows.util.antivirus;

public interface AntivirusHelper {
   
    public static final long TIMESTAMP_UNKNOWN = 0; 
    
    public long getLastDatUpdateTimestamp(); 
    public long getLastScanExecutionTimestamp(); 
  
}
