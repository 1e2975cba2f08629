#!/usr/bin/env bash
# Compiles src/main/res with every AAR's res/ (app first, it wins) into R.java for the app and for each
# AAR package (--extra-packages), and a resource APK (target/resources.ap_) that Robolectric reads.
set -euo pipefail
base=$1; target=$2; framework=$3; out=$4
res=(-S "$base/src/main/res")
pkgs=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$target/merged-assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I "$framework" \
  -J "$out" \
  -F "$target/resources.ap_"
