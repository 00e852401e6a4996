#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar/<scope>/: puts their
# classes on the class paths, makes R with aapt from the app's and the AARs' resources, and tells
# Robolectric where the manifest and the resource file are.
set -euo pipefail
top=$(pwd)
cd target
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S "$top/src/main/res")
packages=()
for scope in compile test; do
    [ "$scope" = compile ] && into=classes || into=test-classes
    mkdir -p "$into"
    for aar in aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=aar-x/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$into"
        [ "$scope" = compile ] || continue
        [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
done
mkdir -p generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
    --extra-packages "$extra" -I "$framework" -J generated-sources/r -F resources.ap_
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$top/src/main/AndroidManifest.xml" "$top/target/resources.ap_" \
    > test-classes/com/android/tools/test_config.properties
