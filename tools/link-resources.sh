#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AARs that maven-dependency-plugin copied under
# target/aar, puts their classes on the class paths (main AARs into target/classes, test-only AARs into
# target/test-classes), links the app's resources with theirs by Debian's aapt into target/resources.ap_,
# writes an R class for each library package, and tells Robolectric where the binary resources are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$T/aar-x" "$T/aar-res" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# unpack <aar> <classes dir>
unpack() {
    local aar=$1 dest=$2 name x jar
    name=$(basename "$aar" .aar)
    x=$T/aar-x/$name
    if [ ! -d "$x" ]; then
        mkdir -p "$x"
        unzip -qo "$aar" -d "$x"
    fi
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    rm -f "$dest/module-info.class"
    echo "$x"
}

res_args=()
packages=()
main_names=" "
for aar in $(find "$T/aar/main" -name '*.aar' | sort); do
    main_names+="$(basename "$aar") "
    x=$(unpack "$aar" "$T/classes")
    name=$(basename "$x")
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        # aapt of Android 10 knows neither android:lStar nor the <id name=".."/> shorthand.
        rm -rf "$T/aar-res/$name"
        cp -r "$x/res" "$T/aar-res/$name"
        find "$T/aar-res/$name" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e '/<attr name="android:lStar"/d' \
            -e 's/ android:lStar="[^"]*"//g' \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g'
        res_args+=(-S "$T/aar-res/$name")
    fi
    if [ -s "$x/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $(find "$T/aar/all" -name '*.aar' | sort); do
    case "$main_names" in *" $(basename "$aar") "*) continue ;; esac
    unpack "$aar" "$T/test-classes" >/dev/null
done

# aapt of Android 10 knows no foregroundServiceType either: it links a copy of the manifest without it
# (Robolectric reads the manifest itself, with it).
mkdir -p "$T/aapt-manifest"
sed -E 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > "$T/aapt-manifest/AndroidManifest.xml"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.solrodor.app$' | paste -sd: -)
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$T/aapt-manifest/AndroidManifest.xml" \
    -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_"
# The kept src/main/java/com/solrodor/app/R.java is the app's R (res/values/public.xml pins its ids).
rm -f "$T/generated-sources/r/com/solrodor/app/R.java"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.solrodor.app
EOF
