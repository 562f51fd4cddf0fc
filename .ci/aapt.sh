#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes, resources for aapt),
# generates R for the app and each library package, and writes Robolectric's test config.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# AARs only the tests use (Robolectric's androidx.test) reach the test classpath alone.
mkdir -p "$target/test-aar-classes"
for aar in "$target"/aars/test/*.aar; do
  if [ ! -f "$target/aars/$(basename "$aar")" ]; then
    unzip -q -o -p "$aar" classes.jar > "$target/aars/test/classes.jar"
    unzip -q -o "$target/aars/test/classes.jar" -d "$target/test-aar-classes"
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=uk.co.fenrera.skimeister
PROPS
