#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes into the class path, their res for aapt),
# then links the app's resources with theirs through Debian's aapt into R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
runtime=$(tr ':' ' ' < "$t/aar-runtime.txt")
res=(-S src/main/res)
pkgs=()
for aar in $(tr ':' ' ' < "$t/aar-test.txt"); do
  d="$t/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  out="$t/test-classes"
  [[ " $runtime " == *" $aar "* ]] && out="$t/classes"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$t/classes" ] || continue
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
