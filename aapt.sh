#!/bin/bash
# Called by exec-maven-plugin (phase generate-sources) from the project dir, after
# dependency:copy-dependencies has put every AAR into target/aar/. It
#  1) unzips each AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into target/classes (needs unzip),
#     which is on javac's and surefire's class path;
#  2) runs Debian's aapt: R.java for com.golive.android and for every library package (--extra-packages),
#     and target/resources.ap_ (compiled resources + binary manifest) for Robolectric.
set -euo pipefail
T=${1:-target}; A=$T/aar; GEN=$T/generated-sources/r
mkdir -p $T/classes $GEN
RES=(-S src/main/res); PKGS=()
for aar in $A/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $T/classes/META-INF
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $GEN --extra-packages "$EXTRA" -F $T/resources.ap_
