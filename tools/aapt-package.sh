#!/usr/bin/env bash
# Compile the app's resources together with the resources of every unpacked AAR using Debian's aapt
# (API 29 framework-res.apk). Produces:
#   - R.java for the app package, for the extra packages given, and for every AAR package that has resources
#     (androidx.appcompat.R, com.google.android.material.R, ...), all with the same ids;
#   - a resource apk (resources.arsc + compiled xml + binary manifest) that Robolectric loads.
# usage: aapt-package.sh MANIFEST APP_RES_DIRS AAR_DIR R_OUT_DIR APK_OUT [EXTRA_PACKAGES]
#   APP_RES_DIRS and EXTRA_PACKAGES are colon separated; the first res dir wins on duplicates, then the next, then AARs.
set -euo pipefail
manifest=$1 app_res_dirs=$2 aar_dir=$3 r_out=$4 apk_out=$5 extra=${6:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
min_sdk=${ANDROID_MIN_SDK:-21}
target_sdk=${ANDROID_TARGET_SDK:-29}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

res_args=()
IFS=: read -ra app_res <<< "$app_res_dirs"
for r in "${app_res[@]}"; do [ -d "$r" ] && res_args+=(-S "$r"); done
pkgs=()
[ -n "$extra" ] && pkgs+=("$extra")
for aar in "$aar_dir"/*/; do
  aar=${aar%/}
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
    res_args+=(-S "$aar/res")
  fi
  # a library whose R.txt is non-empty has code that reads its own R class
  if [ -s "$aar/R.txt" ] && [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra_pkgs=$(IFS=:; echo "${pkgs[*]}")

asset_args=()
assets_dir=$(dirname "$manifest")/assets
[ -d "$assets_dir" ] && asset_args=(-A "$assets_dir")

rm -rf "$r_out"; mkdir -p "$r_out" "$(dirname "$apk_out")"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version "$min_sdk" --target-sdk-version "$target_sdk" \
  -M "$manifest" \
  -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$r_out" \
  --extra-packages "$extra_pkgs" \
  -F "$apk_out"

