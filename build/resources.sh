#!/usr/bin/env bash
# Android's resource step, which Gradle's Android plugin does elsewhere:
# puts the AARs' classes on the class path (target/classes), compiles src/main/res (and packs src/main/assets) with the
# AARs' resources by Debian's aapt into target/resources.ap_ and the app's R class, and
# writes each AAR's R class with the ids of its own R.txt.
set -euo pipefail
target=$1
framework=$2
aar=$target/aar
mkdir -p "$target/classes" "$target/src-in"

unpacked=
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  [ -d "$aar/$name" ] && continue
  mkdir -p "$aar/$name"
  unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$aar/$name" 2>/dev/null || true
  for jar in "$aar/$name"/classes.jar "$aar/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  unpacked=yes
done
[ -n "$unpacked" ] && python3 build/fix_res.py "$aar" "$framework"

flat=$target/flat
mkdir -p "$flat"
res_args=()
for dir in "$aar"/*/res; do
  [ -d "$dir" ] || continue
  name=$(basename "$(dirname "$dir")")
  [ -f "$flat/$name.zip" ] || aapt2 compile --dir "$dir" -o "$flat/$name.zip"
  res_args+=(-R "$flat/$name.zip")
done
rm -f "$flat/app.zip"
aapt2 compile --dir src/main/res -o "$flat/app.zip"

sed -n 's|.*<public type="\([a-z]*\)" name="\([A-Za-z0-9_]*\)" id="\(0x[0-9a-f]*\)".*|nl.wellaria.vlaanderen:\1/\2 = \3|p' \
  src/main/res/values/public.xml > "$target/stable-ids.txt"
python3 build/merge_manifest.py src/main/AndroidManifest.xml "$aar" "$target/AndroidManifest.xml"
aapt2 link --auto-add-overlay --no-version-vectors --stable-ids "$target/stable-ids.txt" \
  --manifest "$target/AndroidManifest.xml" -I "$framework" "${res_args[@]}" "$flat/app.zip" -A src/main/assets \
  --java "$target/src-in" -o "$target/resources.ap_" --output-text-symbols "$target/R.txt"

# BuildConfig of the release build (version code and name as the app module provides them)
mkdir -p "$target/src-in/nl/wellaria/vlaanderen"
cat > "$target/src-in/nl/wellaria/vlaanderen/BuildConfig.java" <<'JAVA'
package nl.wellaria.vlaanderen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.wellaria.vlaanderen";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2476;
  public static final String VERSION_NAME = "10.4";
}
JAVA

python3 build/library_r.py "$target/R.txt" "$aar" "$target/src-in" src/main/java
