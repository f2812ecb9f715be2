#!/bin/sh
set -e
cd target
mkdir -p classes/com/android/tools r
for a in aar/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
for j in aar/*/classes.jar aar/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
S=""; P=""
for d in aar/*/; do
  [ -d "$d/res" ] && S="$S -S $d/res"
  [ -s "$d/R.txt" ] && P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package ru --extra-packages "${P#:}" \
  -J r -F resources.ap_
B=$(cd .. && pwd)
cat > classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$B/target/resources.ap_
android_custom_package=ru
P
