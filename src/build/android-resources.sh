#!/usr/bin/env bash
# Unzips the AARs' classes onto the class paths and makes R.java and the compiled resources
# (resources.ap_) with Debian's aapt; writes Robolectric's test_config.properties.
set -euo pipefail
unpacked="$TARGET/aar-unpacked"
mkdir -p "$unpacked" "$TARGET/classes" "$TARGET/test-classes" "$GEN_DIR" "$TEST_CONFIG_DIR/com/android/tools"
res_args=()
packages="jp.tjkapp.adfurikunsdk.moviereward"
unpack() { # aar folder, classes folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
        if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
            [ -n "$pkg" ] && packages="$packages:$pkg"
        fi
    done
}
unpack "$TARGET/aars" "$TARGET/classes"
unpack "$TARGET/test-aars" "$TARGET/test-classes"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$BASEDIR/src/main/AndroidManifest.xml" -S "$BASEDIR/src/main/res" "${res_args[@]}" \
    --extra-packages "$packages" -I "$FRAMEWORK_RES" -J "$GEN_DIR" -F "$TARGET/resources.ap_"
cat > "$TEST_CONFIG_DIR/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.drarivex.android
PROPS
