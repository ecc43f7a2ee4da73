#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AAR dependencies (classes into target/classes,
# resources for aapt) and makes R and the resource apk that Robolectric loads with Debian's aapt.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r && mkdir -p $t/aar $t/classes $t/generated-sources/r
res=() pkgs=()
for a in $(find $t/aars -name '*.aar' | sort); do
    d=$t/aar/$(dirname "${a#$t/aars/}" | tr / _)
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]; fi
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
pkgs+=(com.renronix.android)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The project keeps its own Manifest.java.
find $t/generated-sources/r -name Manifest.java -delete
