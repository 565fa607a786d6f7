#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied, makes R and the
# resources apk with Debian's aapt, writes Robolectric's test config and the meter-service
# stand-in's certificate. Usage: prepare-android.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$aars/test-classes" "$aars/exploded" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"

# The classes of each compile AAR go to the main output, those of the test AARs beside it.
res_dirs=()
packages=()
for aar in "$aars"/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/exploded/$name
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$aars"/test/*.aar; do
    unzip -p "$aar" classes.jar > "$aars/classes.jar"
    unzip -q -o "$aars/classes.jar" -d "$aars/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -J "$target/generated-sources/r" \
    --custom-package it.fenleno.artelab.meterreaderapp --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=it.fenleno.artelab.meterreaderapp
EOF

# The meter-service stand-in serves HTTPS with this certificate; the tests trust it.
if [ ! -f "$target/meterservice.p12" ]; then
    keytool -genkeypair -alias meterservice -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=api.example -ext SAN=dns:api.example,dns:meterreader.example,dns:localhost \
        -storetype PKCS12 -keystore "$target/meterservice.p12" -storepass standin -keypass standin
fi
