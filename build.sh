#!/bin/sh
# What Maven can't do itself, run by its antrun plugin: unpack the AARs and put their classes on
# the class path, link the resources into R.java and an apk with aapt, tell Robolectric where
# they are, and compile the JNI library with the compiler flags it is given.
set -e
cd target
S= P=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf $dir
    unzip -qo $aar -d $dir
    unzip -qo $dir/classes.jar -d classes -x 'META-INF/*'
    if [ -d $dir/res ]; then
        S="$S -S $dir/res"
        P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
    fi
done
mkdir -p gen lib test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
    --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=acr.browser.lightning\n' \
    "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.apk" > test-classes/com/android/tools/test_config.properties
gcc -shared -fPIC "$@" -o lib/libnative.so ../src/main/c/native.c
