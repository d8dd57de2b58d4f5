#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support-library AARs into the class folders,
# builds the game engine stand-in (stubs/engine) into the assets, and runs Debian's aapt to
# make the R classes and target/resources.ap_ (manifest, resources, assets) for Robolectric.
set -euo pipefail

base=$1
jdk=$2
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets"

res_dirs=()
packages="com.norlavex.agm:com.norlavex.agp:com.norlavex.support"

# unpack one AAR: classes (and its libs) into $2; the main AARs also give resources and an R package
unpack() {
    local aar=$1 classes=$2 dir
    dir=$target/aars/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    for jar in "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$classes"
        fi
    done
    if [ "$classes" = "$target/classes" ]; then
        if [ -d "$dir/res" ]; then
            res_dirs+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        fi
    fi
}

for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
done
for aar in "$target"/aars/test/*.aar; do
    if [ -f "$aar" ]; then
        unpack "$aar" "$target/test-classes"
    fi
done
packages=$(echo "$packages" | tr ':' '\n' | sort -u | paste -sd:)

# the assets: the project's own, and the engine stand-in built for this machine
rm -rf "$target/assets"
mkdir -p "$target/assets"
if [ -d "$base/src/main/assets" ]; then
    cp -r "$base/src/main/assets/." "$target/assets/"
fi
if [ -f "$base/stubs/engine/engine.c" ]; then
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
        "$base/stubs/engine/engine.c" -o "$target/assets/libgame.so"
fi

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -A "$target/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$packages" \
    -F "$target/resources.ap_"
