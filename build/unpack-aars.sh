#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: each into target/aar/<name>,
# its classes.jar into target/classes, its assets into target/merged-assets (with the app's own).
# aapt (v1) rejects <id name="x"/> in an AAR's values.xml, so the copies are rewritten to <item type="id"/>.
set -euo pipefail
target=$1
rm -rf "$target/aar" "$target/merged-assets"
mkdir -p "$target/aar" "$target/classes" "$target/merged-assets"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -qo "$aar" -d "$dir"
  # the date picker's classes are relocated to androidx by jarjar in pom.xml
  if [ -f "$dir/classes.jar" ] && [ "$name" != "library-0.0.2" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
  fi
  if [ -d "$dir/res/values" ]; then
    sed -E -i 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
  fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$target/merged-assets/"; fi
done
if [ -d "$target/../src/main/assets" ]; then cp -r "$target/../src/main/assets/." "$target/merged-assets/"; fi
