#!/usr/bin/env bash
# Build step (run by maven-antrun in generate-sources): puts the classes of the AAR libraries on the
# class paths, takes LinePageIndicator from the ViewPagerIndicator apklib, and makes R and
# target/resources.ap_ with Debian's aapt. Argument: framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=$1
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r $T/generated-sources/vpi/com/viewpagerindicator

unpack() { # aar, class dir
    local name x
    name=$(basename "$1" .aar); x=$T/aar-x/$name
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$1" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]   # 11: an empty jar
    done
}

res_args=() packages=()
for aar in $T/aar/main/*.aar; do
    unpack "$aar" $T/classes
    x=$T/aar-x/$(basename "$aar" .aar)
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
    if [ -s "$x/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

vpi=$T/aar-x/viewpagerindicator
rm -rf $vpi; unzip -q -o $T/aar/viewpagerindicator.apklib -d $vpi
for f in LinePageIndicator PageIndicator; do
    cp "$(find $vpi -name $f.java | head -1)" $T/generated-sources/vpi/com/viewpagerindicator/
done
res_args+=(-S $vpi/res); packages+=(com.viewpagerindicator)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
rm -f $T/generated-sources/r/com/dratavan/telrivia/Manifest.java   # the project keeps its own copy
