#!/bin/bash
# Run by the build before compiling: takes apart each AAR that Maven copied to target/aar, puts its
# classes where javac and the tests find them, and runs aapt once over the app's and every AAR's
# resources, writing the R classes, the resource package and Robolectric's test config.
set -e
cd target
res=() pkgs=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  out=classes
  case $aar in *androidx.test*) out=test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J r -F app.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/app.ap_
android_custom_package=com.obtanix.hairstyle
android_merged_manifest=$(dirname "$PWD")/src/main/AndroidManifest.xml
END
