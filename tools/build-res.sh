#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to $1/aar: their classes go to $1/classes, their
# res/ folders and package names to aapt, which makes R for the app and every library package
# and the resource package Robolectric loads. Usage: tools/build-res.sh <build directory>
set -e
T="$1"; S=""; P=""
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for f in "$T"/aar/*.aar; do
  d="${f%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'; fi
  if [ -d "$d/assets" ]; then A="$A -A $d/assets"; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay ${P:+--extra-packages ${P#:}} -M src/main/AndroidManifest.xml \
  -S src/main/res $S $A -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The app keeps its own Manifest class (the C2D_MESSAGE permission) in src/main/java.
rm -f "$T/generated-sources/r/com/ralverex/sparklers/Manifest.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ralverex.sparklers\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
