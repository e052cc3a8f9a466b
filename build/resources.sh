#!/bin/bash
# Unpacks the support library's AARs (Maven puts no AAR on a class path), merges their classes into
# target/aar-classes, and runs Debian's aapt on the app's resources and theirs: it writes the R classes of
# com.netease.juvpris, com.privilin.hmcp and the support library to target/generated-sources/r and the
# resource APK that Robolectric loads to target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/aar-classes $T/generated-sources/r
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -f "$d/AndroidManifest.xml" ]; then
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $T/aar-classes; fi
    done
  fi
done
rm -rf $T/aar-classes/META-INF
S=(); P=com.privilin.hmcp
for d in $T/aar/*/; do
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
A=(); if [ -d src/main/assets ]; then A=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  --extra-packages "$P" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
