/* Stand-in for the Skobbler SDK's SKMapsInitSettings: the engine's settings, here only its resources path. */
package com.skobbler.ngx;

public class SKMapsInitSettings {

    /** The stand-in has no map resources on disk, so the path is empty. */
    private final String mapResourcesPath = "";

    public String getMapResourcesPath() {
        return mapResourcesPath;
    }
}
