#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries onto the class path,
# jetifies Glide, makes R and the resource apk with aapt, and writes Robolectric's test config.
# Arguments: the build directory, the jetifier class path.
set -euo pipefail
out="$1"; jetifier_cp="$2"
aars="$out/aars"; classes="$out/classes"; gen="$out/generated-sources/r"
mkdir -p "$aars/unpacked" "$classes" "$gen" "$out/test-classes/com/android/tools"
# Glide 4.8.0 names the support library: rewrite it to AndroidX first.
jetify_args=()
for f in "$aars"/glide-4.8.0.aar "$aars"/gifdecoder-4.8.0.aar; do
  jetify_args+=("$f" "$aars/jetified/$(basename "$f")")
done
if [ ! -f "$aars/jetified/glide-4.8.0.aar" ]; then
  mkdir -p "$aars/jetified"
  java -cp "$jetifier_cp" build/Jetify.java "${jetify_args[@]}"
fi
res_args=(); packages=()
for f in "$aars"/*.aar; do
  name=$(basename "$f" .aar)
  [ -f "$aars/jetified/$name.aar" ] && f="$aars/jetified/$name.aar"
  dir="$aars/unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d "$classes" -x 'META-INF/MANIFEST.MF'; done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -F "$out/resources.ap_"
mkdir -p "$out/assets"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$out/assets
android_custom_package=ua.sytor.mangareader
PROPS
