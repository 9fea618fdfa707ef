#!/bin/sh
# Run by Maven in generate-sources: makes the database asset from its SQL, unpacks the AARs into
# target/classes and runs aapt, which writes R and the resource apk that Robolectric reads.
set -e
mkdir -p target/assets/font target/classes target/generated-sources/r target/aar-unpacked
rm -f target/assets/font/hky
sqlite3 target/assets/font/hky < src/main/sql/hky.sql

res=""
packages=""
for aar in target/aar/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
        packages="$packages${packages:+:}$package"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "$packages" -A src/main/assets -A target/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
