#!/usr/bin/env bash
# Compiles src/main/res with the resources of the AAR libraries in $TARGET/aar into $TARGET/resources.apk
# and writes the R classes (the app's packages and the libraries') into $TARGET/generated-sources/r.
# Debian's aapt (API 29 framework) cannot read attributes newer than API 29: the libraries' copies drop them.
set -eu
top=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$top/target}
gen=${2:-$target/generated-sources/r}
apk=${3:-$target/resources.apk}
libres=$target/aar-res
if [ ! -f "$libres/.done" ]; then
  rm -rf "$libres"; mkdir -p "$libres"
  for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$libres/$name" 2>/dev/null || true
    [ -d "$libres/$name/res" ] || { rm -rf "${libres:?}/$name"; continue; }
    rm -rf "$libres/$name"/res/*-v3[1-9]* "$libres/$name"/res/*-v[4-9][0-9]*
    python3 "$top/tools/aapt-compat.py" "$libres/$name/res"
  done
  touch "$libres/.done"
fi
app_pkgs=com.drateto:com.drateto.function:com.drateto.trade:com.drateto.securities:com.drateto.widget:com.drateto.variable:com.drateto.appwidget:com.drateto.loginflow
lib_pkgs=$(for m in "$libres"/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done | sort -u | paste -sd:)
res_args=()
for d in "$libres"/*/res; do res_args+=(-S "$d"); done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$app_pkgs:$lib_pkgs" -J "$gen" -F "$apk"
python3 "$top/tools/aapt-compat.py" --r "$gen"
# com.drateto.jni.R is hand-written in the sources
rm -f "$gen/com/drateto/jni/R.java"
