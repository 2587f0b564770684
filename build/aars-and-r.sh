#!/usr/bin/env bash
# Unpacks the support-library AARs that maven-dependency-plugin copied to target/aars: their
# classes go to target/classes, their res/ folders and packages go to aapt, which makes R for the
# app and each library. Also writes the test_config.properties that tells Robolectric where the
# app's resources and manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
out=target/aars-unpacked
rm -rf "$out" && mkdir -p "$out" target/classes target/generated-sources/r target/test-classes/com/android/tools
res_args=() packages=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$out/$name"
  [[ -f $out/$name/classes.jar ]] && unzip -qo "$out/$name/classes.jar" -d target/classes
  if [[ -d $out/$name/res && -n $(ls -A "$out/$name/res") ]]; then
    res_args+=(-S "$out/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
PROPS
