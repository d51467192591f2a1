#!/usr/bin/env bash
# Build step (run by the pom in target/): unpacks the AARs that maven-dependency-plugin copied to
# aar/, puts their classes in classes/, and runs Debian's aapt over the app's and the AARs' res/.
# It writes R classes to generated-sources/r, the compiled resources to resources.ap_, and the
# test_config.properties that points Robolectric at them.
set -e
app=$(cd "$(dirname "$0")" && pwd)/src/main
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
  [ -d "$dir/res" ] || continue
  # Debian's aapt v1 takes no <id name="…"/> shorthand.
  find "$dir/res" -name '*.xml' -exec sed -i 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g' {} +
  res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" -S "$app/res" "${res[@]}" \
  -A "$app/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:com.google.android.gms.common \
  -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=code.expert.hexagonpuzzle\n' \
  "$app/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
