#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the Android libraries (AARs), puts their
# classes on the class path and compiles the resources of the app and its libraries with aapt.
# Arguments: the build directory (target) and the framework-res.apk that aapt links against.
set -euo pipefail
target=$1 framework=$2
project=$(cd "$(dirname "$0")" && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/tmp" "$target/generated-sources/r"

res_args=() packages=()
unpack() {  # unpack <aar list file> <classes dir> [res]
  local list
  list=$(tr ':' '\n' <"$1")
  for aar in $list; do
    [ -f "$aar" ] || continue
    local dir=$aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'
      # aapt v1 rejects a format on android: attributes inside a declare-styleable
      [ -d "$dir/res/values" ] && sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g' "$dir"/res/values/values.xml
    fi
    if [ -n "${3:-}" ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack "$target/aars-main.txt" "$target/classes" res
main=$(tr ':' '\n' <"$target/aars-main.txt")
grep -vxF -f <(echo "$main") <(tr ':' '\n' <"$target/aars-test.txt") | tr '\n' ':' >"$target/aars-test-only.txt" || true
unpack "$target/aars-test-only.txt" "$target/test-classes"

stamp=$target/resources.stamp
if [ -f "$stamp" ] && [ -z "$(find "$project/src/main/res" "$project/src/main/assets" "$project/src/main/AndroidManifest.xml" -newer "$stamp" | head -n 1)" ]; then
  exit 0
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -0 tflite \
  -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" "${res_args[@]}" \
  -A "$project/src/main/assets" -I "$framework" \
  -J "$target/generated-sources/r" --output-text-symbols "$target" \
  -F "$target/resources.ap_" --extra-packages "$extra"
touch "$stamp"
