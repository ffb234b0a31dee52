#!/bin/sh
# Run by Maven after the AARs are copied into target/aar: puts their classes into target/classes
# and makes, in one aapt run, R.java for the app and for each AAR's package, and the resource APK
# that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -e
cd target
mkdir -p r classes
res= packages=
for file in aar/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" -d "$aar"
    unzip -qo "$aar/classes.jar" -d classes
    [ ! -d "$aar/res" ] || res="$res -S $aar/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")"
done
# Debian's aapt takes <item type="id"/>, not the <id/> that some AARs write.
grep -rl --include=values.xml '<id name=' aar | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J r -F resources.ap_
