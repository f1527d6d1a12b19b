/* Stand-in for the Skobbler SDK's SKMapViewStyle: a map style file in a resources folder. */
package com.skobbler.ngx.map;

public class SKMapViewStyle {

    private final String resourceFolderPath;
    private final String styleFileName;

    public SKMapViewStyle(String resourceFolderPath, String styleFileName) {
        this.resourceFolderPath = resourceFolderPath;
        this.styleFileName = styleFileName;
    }
}
