#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources. Needs Debian packages: aapt android-framework-res unzip.
# 1. unzips every AAR that maven-dependency-plugin copied into target/aar-files/all
# 2. puts each AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into
#    target/classes (compile/runtime-scope AARs) or target/test-classes (test-only AARs)
# 3. runs aapt over the app's res + every AAR res dir: R.java for the app package and for
#    each AAR package that has resources, plus a binary resource apk (with the assets) for Robolectric.
set -euo pipefail
target=$1 basedir=$2 framework_res=$3
files=$target/aar-files out=$target/aar
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() extra=()
for f in "$files"/all/*.aar; do
  n=$(basename "$f" .aar) d=$out/$n
  if [ ! -f "$d/.stamp" ] || [ "$f" -nt "$d/.stamp" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
    if [ -f "$files/main/$n.aar" ]; then cls=$target/classes; else cls=$target/test-classes; fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$cls"; fi
    done
    touch "$d/.stamp"
  fi
  if [ -f "$files/main/$n.aar" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res_args+=(-S "$d/res")   # app res comes first below: the first -S wins on a clash
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -S "$basedir/src/main/res" "${res_args[@]}" \
  -A "$basedir/src/main/assets" \
  -I "$framework_res" \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -F "$target/resources.ap_"
