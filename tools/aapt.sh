#!/usr/bin/env bash
# Unpacks the AAR dependencies and makes, with Debian's aapt, R.java for the app and every AAR
# package plus the resource APK that Robolectric reads.
# Usage: tools/aapt.sh <dir holding the copied .aar files> <build directory>
set -euo pipefail
aars=$1
out=$2
res=()
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -d "$dir/res" ]; then
        # Debian's aapt v1 rejects <id name="x"/>; it reads the same as <item type="id" name="x"/>.
        find "$dir/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$out/generated-r" && mkdir -p "$out/generated-r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-r" -F "$out/app.ap_"
