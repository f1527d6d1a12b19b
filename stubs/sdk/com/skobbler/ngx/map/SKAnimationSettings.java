/* Stand-in for the Skobbler SDK's SKAnimationSettings: how an annotation appears on the map. */
package com.skobbler.ngx.map;

public class SKAnimationSettings {

    public static final SKAnimationSettings ANIMATION_PIN_DROP = new SKAnimationSettings();
}
