/* Stand-in for the Skobbler SDK's SKNavigationListener: events during a navigation. */
package com.skobbler.ngx.navigation;

public interface SKNavigationListener {

    void onDestinationReached();

    void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

    void onSignalNewAdviceWithInstruction(String instruction);

    void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

    void onSpeedExceededWithInstruction(String instruction, boolean specialSoundFile);

    void onUpdateNavigationState(SKNavigationState navigationState);

    void onReRoutingStarted();

    void onFreeDriveUpdated(String countryCode, String streetName, String referenceName,
                            SKNavigationState.SKStreetType streetType, double longitude, double latitude);

    void onViaPointReached(int index);

    void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged,
                               SKNavigationState navigationState);

    void onTunnelEvent(boolean tunnelEntered);
}
