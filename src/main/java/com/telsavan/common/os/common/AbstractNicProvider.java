package com.telsavan.common.os.common;

import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.pojo.NetworkInterfaces;

/**
 * Caches the interface list built by the first uncached load; refresh() clears it so the next
 * uncached call loads again.
 */
public abstract class AbstractNicProvider implements NicProvider {
    private NetworkInterfaces networkInterfaces;

    protected abstract NetworkInterface[] loadAllInterfaces(boolean ignoreCache)
            throws Exception;

    @Override
    public final NetworkInterfaces getAllInterfaces(boolean ignoreCache)
            throws Exception {
        // A forced load builds a separate set and leaves the cache untouched, so later cached
        // calls still see the older list.
        if (ignoreCache) {
            NetworkInterfaces tempNis = new NetworkInterfaces();
            for (NetworkInterface ni : loadAllInterfaces(true)) {
                tempNis.addInterface(ni);
            }

            return tempNis;
        } else {
            if (networkInterfaces == null) {
                networkInterfaces = new NetworkInterfaces();
                for (NetworkInterface ni : loadAllInterfaces(false)) {
                    networkInterfaces.addInterface(ni);
                }
            }
            return networkInterfaces;
        }

    }

    @Override
    public final NetworkInterface getInterface(String logicalGuid)
            throws Exception {
        // Always reads through the cache, so after a change in interfaces a lookup may miss until
        // refresh() is called.
        NetworkInterfaces nis = getAllInterfaces(false);
        if (nis == null) {
            return null;
        }

        return nis.getInterfaceByLogicalGuid(logicalGuid);
    }

    @Override
    public final void refresh() {
        networkInterfaces = null;
    }
}
