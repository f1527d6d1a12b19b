/* Stand-in for the Skobbler SDK tools' SKToolsAdvicePlayer: plays spoken advice; the stand-in has no audio. */
package com.skobbler.ngx.sdktools.navigationui;

public class SKToolsAdvicePlayer {

    private static final SKToolsAdvicePlayer INSTANCE = new SKToolsAdvicePlayer();

    public static SKToolsAdvicePlayer getInstance() {
        return INSTANCE;
    }

    /** The stand-in has no advice sound files, so nothing is played. */
    public void playAdvice(String[] audioFiles, int priority) {
    }
}
