#!/usr/bin/env bash
# Run by maven-antrun-plugin (generate-sources) in the project root; needs Debian's aapt + android-framework-res.
# AAR classes -> target/classes; aapt -> target/aapt/{gen,gen-lib,resources.ap_}; Robolectric test_config.properties
set -euo pipefail

FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=vchat.app
EXTRA_APP_PKGS="vchat.common vchat.contacts vchat.faceme.message vchat.video com.innotech.deercommon"
R2_PKGS="vchat.faceme.message"

T=$(pwd)/target
OUT=$T/aapt
AAR=$T/aar
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$OUT" "$AAR" && mkdir -p "$OUT/gen" "$OUT/assets" "$AAR" "$T/classes"

x() { # unzip ARCHIVE into DEST; the JDK's jar where unzip is missing
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (a=$(realpath "$1"); mkdir -p "$2"; cd "$2" && jar xf "$a"); fi
}
for f in "$T"/aar-files/*.aar; do
  d="$AAR/$(basename "$f" .aar)"
  x "$f" "$d"
  rm -rf "$d/jni"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$T/classes"; fi
  done
done

# aapt1 fix-ups of AAR res: android:lStar (API 31) -> local attr android_lStar (same R field name
# ColorStateListItem_android_lStar); <id name=x/> -> <item type="id">; no format on android: attrs in styleables
find "$AAR" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +

# app res first (left-most -S wins), AAR res as overlays; R for every package that has res or a non-empty R.txt
RES_ARGS=(-S src/main/res)
PKGS=()
for d in "$AAR"/*/; do
  m="$d/AndroidManifest.xml"
  [ -f "$m" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    [ -n "$p" ] && PKGS+=("$p")
  elif [ -s "$d/R.txt" ] && [ -n "$p" ]; then
    PKGS+=("$p")
  fi
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$OUT/assets/"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$OUT/assets/"

EXTRA=$(printf '%s\n' "${PKGS[@]}" $EXTRA_APP_PKGS | grep -vx "$APP_PKG" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  "${RES_ARGS[@]}" \
  -A "$OUT/assets" \
  -I "$FRAMEWORK" \
  -J "$OUT/gen" \
  --extra-packages "$EXTRA" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# library R -> gen-lib (javac/kotlinc only); kapt reads only gen (app R + R2): faster
mkdir -p "$OUT/gen-lib"
APP_DIRS=" $(for p in $APP_PKG $EXTRA_APP_PKGS; do printf '%s ' "${p//.//}"; done)"
(cd "$OUT/gen" && find . -name R.java | sed 's#^\./##; s#/R\.java$##') | while read -r dir; do
  case "$APP_DIRS" in *" $dir "*) ;; *) mkdir -p "$OUT/gen-lib/$dir" && mv "$OUT/gen/$dir/R.java" "$OUT/gen-lib/$dir/" ;; esac
done

# butterknife R2 = copy of R (fields are already final: aapt app mode)
for p in $R2_PKGS; do
  dir="$OUT/gen/${p//.//}"
  sed 's/public final class R {/public final class R2 {/' "$dir/R.java" > "$dir/R2.java"
done

# Robolectric build-system API (read by RobolectricTestRunner/DefaultManifestFactory)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "aapt: $(( ${#RES_ARGS[@]} / 2 )) res dirs, R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) extra packages"
