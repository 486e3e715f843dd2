#!/bin/bash
# Build step called by pom.xml (generate-sources): unpacks the AARs Maven copied to
# target/aars, puts their classes on the class path, makes R and resources.ap_ with Debian's
# aapt and writes the config that lets Robolectric load the app's resources.
set -e
cd "$(dirname "$0")/.."
ROOT="$PWD"
T="$ROOT/target"

unpack() { # $1: folder of .aar files, $2: class folder that gets their classes
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        d="${aar%.aar}"
        rm -rf "$d" && mkdir -p "$d"
        (cd "$d" && jar xf "$aar")
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
        done
    done
    rm -rf "$2/META-INF"
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

res=() packages=()
for d in "$T"/aars/main/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"

# Native stand-ins (stubs/native), found through java.library.path in runs and tests.
JAVA_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$T/native"
for c in stubs/native/*.c; do
    gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -o "$T/native/lib$(basename "${c%.c}").so" "$c"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.android.dialer
PROPS
