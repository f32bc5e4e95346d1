#!/bin/bash
# Puts the support AARs' classes on the class path and makes R and the resource APK with aapt.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
for aar in $T/aar/*.aar; do
	name=$(basename "$aar" .aar)
	[ -d "$T/aar/$name" ] || unzip -q -o "$aar" -d "$T/aar/$name"
	if [ -f "$T/aar/$name/classes.jar" ] && [ ! -f "$T/classes/.aar-$name" ]; then
		unzip -q -o "$T/aar/$name/classes.jar" -d $T/classes && touch "$T/classes/.aar-$name"
	fi
done
ASSETS=
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res -S $T/aar/appcompat-v7/res \
	--custom-package com.brinofen.rtmx --extra-packages android.support.v7.appcompat \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/app.ap_ $ASSETS
