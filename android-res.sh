#!/bin/sh
# Usage: sh ../android-res.sh AAR_DIR   (run from a module directory; Maven does this in generate-sources)
# Unpacks the AARs that maven-dependency-plugin copied to AAR_DIR/{main,test}/*.aar, then, in a module
# with src/main/AndroidManifest.xml, runs aapt over src/main/res + every main AAR's res to produce
#   target/generated-sources/aapt/**/R.java  for the module's package and every AAR's package
#   target/resources.ap_                     binary resources that Robolectric loads
#   target/robolectric/com/android/tools/test_config.properties  telling Robolectric where they are
set -eu
aar_dir=$1
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
out=target

manifest_package() {
  sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1
}

for aar in "$aar_dir"/main/*.aar "$aar_dir"/test/*.aar; do
  [ -f "$aar" ] || continue
  rm -rf "${aar%.aar}" && unzip -q -o "$aar" -d "${aar%.aar}"
done

[ -f src/main/AndroidManifest.xml ] || exit 0
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }

res="" packages=""
for dir in "$aar_dir"/main/*/; do
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  [ -z "$pkg" ] || packages="$packages${packages:+:}$pkg"
done

rm -rf "$out/generated-sources/aapt" && mkdir -p "$out/generated-sources/aapt"
# shellcheck disable=SC2086  # $res is a list of '-S dir' arguments
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I "$framework" --extra-packages "$packages" \
  -J "$out/generated-sources/aapt" -F "$out/resources.ap_"

mkdir -p "$out/robolectric/com/android/tools"
cat > "$out/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=$(manifest_package src/main/AndroidManifest.xml)
PROPS
