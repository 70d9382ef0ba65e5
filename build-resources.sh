#!/bin/bash
# Run by the build (generate-sources): puts the classes of the support AARs on the class path
# and makes R and the resource apk with Debian's aapt.
set -e
t=target; mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=""
for a in $t/aar/*.aar; do
    n=$(basename $a .aar); d=$t/aar/$n; out=$t/classes
    case $n in androidx.test*) out=$t/test-classes;; esac
    rm -rf $d; unzip -qo $a classes.jar -d $d; unzip -qo $d/classes.jar -d $out
    case $n in *appcompat-v7*|*support-compat*|*coordinatorlayout*)
        unzip -qo $a 'res/*' -d $d; res="$res -S $d/res";; esac
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=torvatia.com.theflash\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.apk" \
    > $t/test-classes/com/android/tools/test_config.properties
