#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (Maven puts no AAR on a class path) and runs aapt
# once over the app's and the AARs' resources: R classes into target/generated-sources/r, the linked
# resources into target/resources.ap_ (read by Robolectric through test_config.properties).
# Usage: android-resources.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/assets $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes $t/assets $t/generated-sources/r
res=() pkgs=()
unpack() { # aar, class folder
  d=$t/aar-x/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  rm -rf "$2/META-INF"
}
for a in $t/aar-test/*.aar; do unpack "$a" $t/test-classes; done
for a in $t/aar/*.aar; do
  unpack "$a" $t/classes
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $t/assets/; fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
cp -r src/main/assets/. $t/assets/ 2>/dev/null || true
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.dorvolor.docucam$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $t/assets -I "$1" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
