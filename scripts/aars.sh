#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into the class folders, res and
# manifest kept for aapt), then has aapt write R for the app and every library package, and the
# resource package that Robolectric loads (target/resources.ap_).
set -euo pipefail
framework=$1  # then: the asm jar, the android-all jar
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/aar $t/generated-sources/r
res=() pkgs=()
for aar in $t/aars/main/*.aar $t/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  case $aar in
    */test/*) [ -e $t/aars/main/$name.aar ] && continue; dest=$t/test-classes ;;
    *) dest=$t/classes ;;
  esac
  dir=$t/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $dest
  [ "$dest" = $t/classes ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
# Kotlin compiles against android-all less its nullability marks (scripts/StripAndroidNullability.java)
[ -f $t/android-all-nonull.jar ] || java -cp "$2" scripts/StripAndroidNullability.java "$3" $t/android-all-nonull.jar
