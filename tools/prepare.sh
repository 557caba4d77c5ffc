#!/usr/bin/env bash
# Puts the classes of the AARs on the class paths and makes R with Debian's aapt (run by the build).
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-res
jar() { (cd "$2" && unzip -qq -o "../../$1" -x 'META-INF/*' 2>/dev/null) || [ $? = 11 ]; }
unpack() { # $1 aar folder, $2 classes folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar); d=$T/aar-res/$n
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && jar "$d/classes.jar" "$2"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && jar "$j" "$2"; done
    true
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes
res=(-S src/main/res); pk=com.obdevik
for a in $T/aars/*.aar; do
  d=$T/aar-res/$(basename "$a" .aar)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J $T/generated-sources/r --extra-packages "$pk" -F $T/resources.apk
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dratezo
P
