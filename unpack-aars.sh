#!/usr/bin/env bash
# Called by the build (pom.xml, antrun) with the target folder. Maven copies the AARs but puts none
# on a class path: this unpacks each AAR, puts the classes of the app's AARs into target/classes and
# those of the test-only AARs into target/test-classes, and makes R with Debian's aapt from the app's
# res and every AAR's res (into target/generated-sources/r, and target/resources.ap_ for Robolectric).
set -euo pipefail
t=$1
top=$(cd "$(dirname "$0")" && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # $1: folder of .aar files, $2: where their classes go
  for a in "$1"/*.aar; do
    n=$(basename "$a" .aar)
    d=$t/aar/x/$n
    [ "$1" = "$t/aar/test" ] && [ -f "$t/aar/main/$n.aar" ] && continue
    [ -f "$d.done" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
    if [ -d "$d/res" ]; then
      # aapt v1 takes neither <id name="x"/> in values nor android:lStar (API 31).
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    fi
    touch "$d.done"
  done
}
unpack "$t/aar/main" "$t/classes"
unpack "$t/aar/test" "$t/test-classes"

res=(-S "$top/src/main/res")
pkgs=()
for a in "$t"/aar/main/*.aar; do
  d=$t/aar/x/$(basename "$a" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -I "$fw" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
