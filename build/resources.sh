#!/usr/bin/env bash
# Unpacks every AAR's classes onto the classpath (the app's into classes/, the tests' own into
# test-aar-classes/, which surefire adds to the test classpath), then makes R for the app and each
# library package and the resource apk that Robolectric loads, with Debian's aapt.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
res=() packages=()
for kind in app test; do
  for aar in "$target/aar/$kind"/*.aar; do
    [ "$kind" = test ] && [ -f "$target/aar/app/$(basename "$aar")" ] && continue
    dir="$target/aar-unpacked/$kind/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=$([ "$kind" = app ] && echo "$target/classes" || echo "$target/test-aar-classes")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$kind" = app ]; then
      if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
      [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    fi
  done
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.obnevio.livegroup
PROPS
