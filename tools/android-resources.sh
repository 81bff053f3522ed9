#!/bin/bash
# What a Gradle Android build would do before compiling: unpack the AARs that Maven copied into
# $BUILD/aars (classes onto the classpath, res for aapt), run Debian's aapt 1 over the app's and the
# libraries' resources (R classes and the resource apk) and point Robolectric at the result.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
BUILD=${1:-$ROOT/target}
AARS=$BUILD/aars
X=$BUILD/aars-unpacked
GEN=$BUILD/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$BUILD/classes" "$BUILD/test-classes/com/android/tools"
RES=() PKGS=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$X/$name
  unzip -q -o "$aar" -d "$dir"
  # androidx.test AARs come with Robolectric and belong on the test classpath only
  case $name in androidx.test.*) out=$BUILD/test-classes ;; *) out=$BUILD/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || unzip -q -o "$jar" -d "$out"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads no aapt2-era syntax: <id name=".."/> and format= on redeclared android: attributes
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' -e 's#</id>##g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    # nor forward "@id/ references
    find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -s "$dir/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != androidx.recyclerview ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES[@]}" \
  "${ASSETS[@]}" -I "$FRAMEWORK" --extra-packages "$EXTRA" -J "$GEN" -F "$BUILD/resources.ap_"
# the checked-in androidx/recyclerview/R.java stands for that library's R
rm -rf "$GEN/androidx/recyclerview"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=com.miroto.eteam
PROPS
