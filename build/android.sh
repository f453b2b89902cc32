#!/usr/bin/env bash
# Does the Android part of the build that Maven can't: unpacks the AARs onto the class path, links
# the resources with Debian's aapt2 (keeping every id of the committed R classes) and tells
# Robolectric where the linked resources are. Arguments: the project's basedir and build dir.
set -euo pipefail
base=$1 out=$2
fw=/usr/share/android-framework-res/framework-res.apk
work=$out/android
rm -rf "$work" "$out/generated-sources/android-r"
mkdir -p "$work/aar" "$work/res/font" "$work/stub/res/values" "$out/classes" "$out/generated-sources/android-r"

# 1. Classes and resources of each AAR
libs=() packages=()
for aar in "$out"/aar/*.aar; do
  dir=$work/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then
      unzip -qo "$jar" -d "$out/classes"
    fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    libs+=("$dir/res.zip")
  fi
  if [ -f "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case $pkg in androidx.fragment|com.ralvovia.player) ;; *) packages+=("$pkg") ;; esac
  fi
done
rm -rf "$out/classes/META-INF/MANIFEST.MF" "$out/classes/META-INF/versions" "$out/classes/module-info.class"

# 2. android:attr/lStar (API 31), which Debian's framework-res (API 29) lacks
cat > "$work/stub/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$work/stub/res/values/lstar.xml" <<'XML'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
XML
aapt2 compile --dir "$work/stub/res" -o "$work/stub/res.zip"
aapt2 link -x -o "$work/stub.apk" --manifest "$work/stub/AndroidManifest.xml" -I "$fw" "$work/stub/res.zip"

# 3. The ids of the committed R classes, kept stable
awk '/static final class/ { type = $5 }
     type != "styleable" && /public static int [A-Za-z0-9_]+ = [0-9]+;/ {
       name = $4; if (type == "style") gsub("_", ".", name)
       printf "com.ralvovia.player:%s/%s = 0x%08x\n", type, name, $6 }' \
  "$base/src/main/java/com/ralvovia/player/R.java" "$base/src/main/java/androidx/fragment/R.java" \
  | sort -u > "$work/stable-ids.txt"

# 4. The app's resources, with the fonts copied from the machine's
for weight in regular medium bold; do
  src=/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf
  [ $weight = bold ] && src=/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf
  cp "$src" "$work/res/font/tajawal_$weight.ttf"
done
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
aapt2 compile --dir "$work/res" -o "$work/fonts.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$out/resources.ap_" --manifest "$base/src/main/AndroidManifest.xml" \
  -I "$fw" -I "$work/stub.apk" "${libs[@]}" --auto-add-overlay -R "$work/app.zip" -R "$work/fonts.zip" \
  --stable-ids "$work/stable-ids.txt" --emit-ids "$work/emitted-ids.txt" \
  --java "$out/generated-sources/android-r" --custom-package com.ralvovia.player \
  --extra-packages "$extra" --non-final-ids
rm "$out/generated-sources/android-r/com/ralvovia/player/R.java"
missing=$(comm -23 "$work/stable-ids.txt" <(sort "$work/emitted-ids.txt"))
if [ -n "$missing" ]; then echo "Resource ids that differ from the committed R classes:"; echo "$missing"; exit 1; fi

# 5. Where Robolectric finds the binary resources
mkdir -p "$out/test-classes/com/android/tools" "$work/assets"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$work/assets
android_custom_package=com.ralvovia.player
PROPS
