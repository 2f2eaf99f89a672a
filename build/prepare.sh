#!/bin/bash
# Runs in Maven's generate-sources phase: unpacks the AARs that maven-dependency-plugin listed,
# puts their classes on the class path, makes every R class and the resource apk with Debian's
# aapt, and writes the test_config.properties through which Robolectric finds the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aars $T/generated-sources/r $T/aapt-ids/values \
    $T/generated-test-resources/com/android/tools

split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }

# Unpacks one AAR into target/aars/NAME and its jars into the given class folder, once.
unpack() {
    local aar=$1 classes=$2 name
    name=$(basename "$aar" .aar)
    local dir=$T/aars/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # aapt v1 rejects <id name=".."/> and android: attrs declared again with a format.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<id name="([^"]*)"[[:space:]]*>[^<]*</id>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
                -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g'
        fi
        touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    echo "$dir"
}

RES_ARGS=(-S src/main/res)
PACKAGES=()
for aar in $(split $T/aars-main.txt); do
    dir=$(unpack "$aar" $T/classes)
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $(split $T/aars-test.txt); do
    grep -qF "$aar" $T/aars-main.txt || unpack "$aar" $T/test-classes > /dev/null
done

# Declares every id used anywhere, so that @id/x before @+id/x links.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $T/aars/*/res 2>/dev/null \
        | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > $T/aapt-ids/values/ids.xml
RES_ARGS+=(-S $T/aapt-ids)

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
    "${ASSETS[@]}" -I $FRAMEWORK -J $T/generated-sources/r -F $T/app-res.apk \
    ${EXTRA:+--extra-packages "$EXTRA"}

cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-res.apk
android_custom_package=audio.mp3.free.music.player
PROPS
