#!/bin/sh
# Makes R.java (the app's package and the support library's) and the resource package
# resources.ap_ with aapt, and tells Robolectric where the app is.
# $1: the build folder (default target).
set -e
cd "$(dirname "$0")/.."
out=${1:-target}
res="-S src/main/res"
pk=""
for d in build/target/aar/*; do
  case "$d" in */monitor-*) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && res="$res -S $d/res"
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "${pk#:}" -J "$out/generated-sources/r" \
  -M src/main/AndroidManifest.xml $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$out" && pwd)/resources.ap_
android_custom_package=com.km.photo.objecterase
EOT
