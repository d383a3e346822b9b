#!/bin/bash
# Unpacks the AARs (their classes go beside the compiled classes), then makes R.java for the app
# and for every AAR with resources, and the resource APK that Robolectric reads.
set -e
out=$1; cls=$out/classes; tcls=$out/test-classes
mkdir -p "$cls" "$tcls" "$out/generated-sources/r" "$out/aar/x"
args=(); pkgs=()
for a in "$out"/aar/main/*.aar; do
  d=$out/aar/x/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$cls" -x 'META-INF/*'
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$out"/aar/test/*.aar; do unzip -q -o -p "$a" classes.jar > "$out/aar/t.jar"; unzip -q -o "$out/aar/t.jar" -d "$tcls" -x 'META-INF/*'; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "me.torvilin.vfdcustomcell:${pkgs[*]}")" -F "$out/resources.ap_"
mkdir -p "$tcls/com/android/tools"
cat > "$tcls/com/android/tools/test_config.properties" <<P
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=eu.jalvirix.hiengage.vfd
P
