#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
# 1. unpacks every AAR Maven resolved (lists written by dependency:build-classpath, in Maven's order)
#    and unzips its classes.jar + libs/*.jar into target/classes (test-only AARs: target/test-classes);
# 2. compiles app + AAR resources with aapt 1 into target/aapt/resources.ap_ (for Robolectric) and
#    writes R.java for the app package and for every AAR package whose classes use their own R;
# 3. lays the sources that compile (src/main/java and stubs/java, less build/excluded-sources.txt) in
#    target/src-main, the one source folder of both the Kotlin and the Java compile.
# usage: android-res.sh <basedir> <build dir> <main AAR list> <test AAR list>
set -euo pipefail
BASE=$1 OUT=$2 MAIN_LIST=$3 TEST_LIST=$4
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$OUT/aars GEN=$OUT/generated-sources/r APT=$OUT/aapt
rm -rf "$AARS" "$GEN" "$APT"
mkdir -p "$AARS" "$GEN" "$APT" "$OUT/classes" "$OUT/test-classes"

# aapt2 accepts @id/x before the @+id/x that defines it (material 1.4.0 layouts, nav graphs); aapt 1 does not:
# in non-values XML, '"@id/' -> '"@+id/' (same id, just created if not yet seen)
fix_forward_ids() { find "$1" -name '*.xml' -not -path "$1/values*" -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +; }

# aapt 1 has no 'navigation' resource type (aapt2 has): compile res/navigation*/ as res/xml*/
# (@navigation/x -> @xml/x) and add R.navigation.x = R.xml.x to the app's R afterwards
APPRES=$APT/res
cp -r "$BASE/src/main/res" "$APPRES"
nav_names=()
for nd in "$APPRES"/navigation*; do
  [ -d "$nd" ] || continue
  xd=$APPRES/xml${nd#$APPRES/navigation}; mkdir -p "$xd"
  for f in "$nd"/*.xml; do nav_names+=("$(basename "$f" .xml)"); mv "$f" "$xd/"; done
  rmdir "$nd"
done
if [ ${#nav_names[@]} -gt 0 ]; then grep -rl '@navigation/' "$APPRES" | xargs -r sed -i 's#@navigation/#@xml/#g'; fi
fix_forward_ids "$APPRES"
res_args=(-S "$APPRES")   # first -S = highest priority (the app overrides libraries)
extra=(com.telvaro.tribu com.karumi.dexter)   # the code imports com.telvaro.tribu.R and com.karumi.dexter.R too
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
# dependency:build-classpath writes one line, entries joined by ':'
IFS=: read -r -a main_aars < <(tr -d '\n' < "$MAIN_LIST"; echo)
IFS=: read -r -a test_aars < <(tr -d '\n' < "$TEST_LIST"; echo)

unpack() { # $1 = aar, $2 = classes dir; prints the unpack dir
  local d=$AARS/$(basename "$1" .aar) j
  mkdir -p "$d"
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  rm -rf "$2/module-info.class" "$2/META-INF/versions"
  echo "$d"
}

declare -A is_main=()
for aar in "${main_aars[@]}"; do
  [ -n "$aar" ] || continue
  is_main[$aar]=1
  d=$(unpack "$aar" "$OUT/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt 1 rejects, rewritten in the unpacked copy:
    #  <id name="x"/> (lifecycle 2.3.x, savedstate 1.1.0) -> <item type="id" name="x"/>
    #  <attr format=".." name="android:x"/> inside a styleable (constraintlayout 2.0.4) -> no format
    find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e '
      s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr\s+format="[^"]*"\s+name="(android:[^"]*)"}{<attr name="$1"}g;
      s{<attr\s+name="(android:[^"]*)"\s+format="[^"]*"}{<attr name="$1"}g;' {} +
    fix_forward_ids "$d/res"
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R.java for this package only if the library's own classes reference <pkg>.R
  if [ -n "$pkg" ] && [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\\$" || true)" != 0 ]; then
    extra+=("$pkg")
  fi
done
for aar in "${test_aars[@]}"; do
  [ -n "$aar" ] && [ -z "${is_main[$aar]:-}" ] && unpack "$aar" "$OUT/test-classes" > /dev/null
done

cp "$BASE/src/main/AndroidManifest.xml" "$APT/AndroidManifest.xml"
extra_csv=$(IFS=:; echo "${extra[*]}")
set -x
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$APT/AndroidManifest.xml" \
  -I "$FW" \
  "${res_args[@]}" "${assets[@]}" \
  -m -J "$GEN" --extra-packages "$extra_csv" \
  -F "$APT/resources.ap_"
set +x
# R.navigation alias in the app's R (the app package is the manifest's package attribute)
app_pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$APT/AndroidManifest.xml" | head -1)
if [ ${#nav_names[@]} -gt 0 ]; then
  r=$GEN/${app_pkg//.//}/R.java
  sed -i '$ d' "$r"   # drop R's closing brace
  { echo "    public static final class navigation {"
    for n in $(printf '%s\n' "${nav_names[@]}" | sort -u); do echo "        public static final int $n = xml.$n;"; done
    echo "    }"; echo "}"; } >> "$r"
fi

# the sources that compile: each line of build/excluded-sources.txt is "<path under src/main/java> <reason>"
SRC=$OUT/src-main
rm -rf "$SRC"; mkdir -p "$SRC"
cp -r "$BASE/src/main/java/." "$SRC/"
[ -d "$BASE/stubs/java" ] && cp -r "$BASE/stubs/java/." "$SRC/"
if [ -f "$BASE/build/excluded-sources.txt" ]; then
  awk '!/^[[:space:]]*(#|$)/ {print $1}' "$BASE/build/excluded-sources.txt" | while IFS= read -r f; do rm -f "$SRC/$f"; done
fi
