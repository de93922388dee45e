#!/usr/bin/env bash
# Android build step that Maven has no plugin for: puts each AAR's classes on the class path
# (target/classes), runs Debian's aapt over the app's and the libraries' resources to make R and
# the resource APK, and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
target=$top/target
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    if [ ! "$aar" -nt "$file" ]; then
        rm -rf "$aar"
        unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' R.txt AndroidManifest.xml -d "$aar" || true
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
        done
        if [ -d "$aar/res" ]; then
            # Debian's aapt is aapt 1: it knows no <id>/<macro> tags, no new formats for android: attributes, no fractions as dimensions
            # and no ids that a layout names before it declares them.
            values=$aar/res/values/values.xml
            if [ -f "$values" ]; then
                macros=$(sed -n -E 's~.*<macro name="([^"]+)">([^<]*)</macro>.*~s#@macro/\1([^A-Za-z0-9_]|$)#\2\\1#g~p' "$values")
                if [ -n "$macros" ]; then
                    grep -rlZ '@macro/' "$aar/res" | xargs -0 sed -i -E -e "$macros" -e "$macros"
                    sed -i '/<macro /d' "$values"
                fi
                sed -i -E 's~<id name="([^"]+)"/>~<item name="\1" type="id"/>~; s~<attr format="[^"]*" name="android:~<attr name="android:~; s~<dimen name="([^"]+)">([0-9.]+%)</dimen>~<item name="\1" type="dimen" format="fraction">\2</item>~' "$values"
            fi
            find "$aar/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
            # The API 29 framework that aapt links against has no resources of later APIs, such as android:lStar.
            find "$aar/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
            { grep -rlZ 'android:lStar' "$aar/res" || true; } | while IFS= read -r -d '' res; do
                case "$res" in
                    */values*) sed -i '/android:lStar/d' "$res" ;;
                    *) rm -f "$res" ;;
                esac
            done
        fi
    fi
    if [ -d "$aar/res" ]; then res_args+=(-S "$aar/res"); fi
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The libraries' R classes: each inner class extends the app's, whose fields they share, as in an
# Android build. androidx.core reads R.styleable.ColorStateListItem_android_lStar: lStar stands for it.
app_r=$target/generated-sources/r/dev/torderix/memo/R.java
sed -i -E 's/^( *public static )final class /\1class /; s/^( *public static final int ColorStateListItem_lStar *= *)([0-9]+);/&\n        public static final int ColorStateListItem_android_lStar = \2;/' "$app_r"
for package in $(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'dev\.torderix\.memo'); do
    dir=$target/generated-sources/r/${package//.//}
    mkdir -p "$dir"
    {
        echo "package $package;"
        echo "public final class R {"
        sed -n -E 's/^ *public static class ([a-z]+) \{/    public static class \1 extends dev.torderix.memo.R.\1 {}/p' "$app_r"
        echo "}"
    } > "$dir/R.java"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=dev.torderix.memo
PROPS
