/*
 * Groups the appliances that report the same release number and tracks the highest-patch release
 * seen for that number, together with the appliance that offers it. Launcher creates one per
 * release number and raises the best match through the setters as more appliances report in.
 */
package com.dravilin.launcher;

import com.dravilin.util.Release;

import java.util.ArrayList;

class ApplianceReleaseWrapper {
    /**
     * Names of every appliance that reported this release number, in the order they were
     * registered.
     */
    private ArrayList appliances;
    private Release bestMatchRelease;
    private String bestMatchAppliance;

    public ApplianceReleaseWrapper(ArrayList appliances, Release bestMatchRelease, String bestMatchAppliance) {
        this.appliances = appliances;
        this.bestMatchRelease = bestMatchRelease;
        this.bestMatchAppliance = bestMatchAppliance;
    }

    public ArrayList getAppliances() {
        return appliances;
    }

    public Release getBestMatchRelease() {
        return bestMatchRelease;
    }

    public void setBestMatchRelease(Release bestMatchRelease) {
        this.bestMatchRelease = bestMatchRelease;
    }

    public String getBestMatchAppliance() {
        return bestMatchAppliance;
    }

    public void setBestMatchAppliance(String bestMatchAppliance) {
        this.bestMatchAppliance = bestMatchAppliance;
    }
}
