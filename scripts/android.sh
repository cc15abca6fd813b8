#!/usr/bin/env bash
# What Gradle's Android plugin would do, for the Maven build: puts the classes of every AAR on the
# class path (main AARs into target/classes, test-only ones into target/test-classes) and runs
# Debian's aapt over the app's and every library's resources, giving the R sources and the resource
# apk that Robolectric loads. Usage: android.sh <target dir> <Capacitor's src/main dir>
set -euo pipefail
target=$1
capacitor=$2
app=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar/unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=() packages=()
unpack() { # <aar> <classes dir>
  local name dir
  name=$(basename "$1" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  if [ -d "$dir/res" ]; then
    # Android 10's aapt and framework lack android:lStar, and take no <id name=".."/> shorthand.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e '/<attr name="android:lStar"\/>/d' \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}

for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$app/src/main/AndroidManifest.xml" -S "$app/src/main/res" -S "$capacitor/res" "${res_args[@]}" \
  -A "$capacitor/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "com.getcapacitor.android:${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# appcompat's colour lists read ColorStateListItem_android_lStar on API 31+: give it lStar's value.
find "$target/generated-sources/r" -name R.java -exec sed -i -E \
  's/(public static (final )?int )ColorStateListItem_lStar(\s*=\s*[^;]+;)/&\n        \1ColorStateListItem_android_lStar\3/' {} +
