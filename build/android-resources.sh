#!/usr/bin/env bash
# Run by Maven at generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that it copied to target/aars, puts their classes beside the project's own in target/classes,
# and packages the resources with Debian's aapt (API 29) for Robolectric's binary resources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
# Classes of an earlier build would stop Dagger writing its factories again.
rm -rf $t/aar $t/generated-sources/r $t/classes $t/kotlin-classes
mkdir -p $t/aar $t/classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -qo "$j" -d $t/classes
    done
    if [ -d "$d/res" ]; then
        # This aapt knows no <id> tag, and android:lStar is API 31 while its framework is API 29.
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e '/name="android:lStar"/d' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
# The committed R classes stay the project's own.
(cd src/main/java && find . -name R.java) | while read -r r; do rm -f "$t/generated-sources/r/$r"; done
# androidx.core reads android:lStar first and its own lStar next: with the first gone, both read the second.
find $t/generated-sources/r -name R.java -exec sed -i \
    's/^\(\s*public static final int \)ColorStateListItem_lStar = \([0-9]*\);/&\n\1ColorStateListItem_android_lStar = \2;/' {} +
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.oblenix.handset
PROPS
