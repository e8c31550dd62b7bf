#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths, and runs aapt once
# to make R (for the app and every library package) and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aars/unpacked

unpack() { # $1 = folder of AARs, $2 = where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aars/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$2" && jar xf "$OLDPWD/$jar")
    done
    rm -rf "$2/META-INF"
  done
}
unpack $t/aars/main $t/classes
unpack $t/aars/test $t/test-classes

res=(-S src/main/res)
packages=()
for aar in $t/aars/main/*.aar; do
  dir=$t/aars/unpacked/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
  "${res[@]}" --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.alleno.rental_android
PROPS
