#!/bin/bash
# Compiles src/main/res with the resources of the androidx AARs into R classes and resources.ap_,
# unpacks the AARs' classes into target/classes and tells Robolectric where the resources are.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/aapt $T/test-classes/com/android/tools
RES=(); PKGS=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    grep -rl '<id name=' $d/res | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
    grep -rl "android:lStar" $d/res | xargs -r sed -i "/android:lStar/d"
    RES+=(-S $d/res); PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt \
  --extra-packages $(IFS=:; echo "${PKGS[*]}") -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=kz.norvelor
P
