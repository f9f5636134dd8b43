#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and their
# resources are compiled with the app's by Debian's aapt, which writes R for every package and the
# resource package target/app.ap_ that Robolectric loads.
set -e
cd target
rm -rf aars generated-sources/r
mkdir -p aars generated-sources/r classes
res=()
packages=()
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d classes
    for jar in "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 takes ids in values files only as items
        grep -rl '<id ' "$dir/res" | xargs -r sed -i 's/<id /<item type="id" /g'
        res+=(-S "target/$dir/res")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
cd ..
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -A src/main/assets -J target/generated-sources/r -F target/app.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
