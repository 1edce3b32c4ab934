#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AARs to target/aar/<groupId>.<artifactId>.aar (test scope: target/aar-test/).
#  0. unzips each X.aar to X/ beside it;
#  1. puts each AAR's classes.jar and libs/*.jar on the class path (unpacked into
#     target/classes, or target/test-classes for test-scope AARs);
#  2. runs aapt: R.java for the app package and for every library package that has
#     resources (non-empty R.txt or a res/ folder), all sharing the ids of one resource
#     table built from app res + all AAR res, and the resource apk target/resources.ap_
#     (resources.arsc, binary XML, AndroidManifest.xml, assets) that Robolectric loads.
# Needs Debian's packages aapt and android-framework-res, and unzip.
set -euo pipefail
BASE=$1
OUT=$2
# optional: regex of AAR folder names (groupId.artifactId) whose res/ is left out of aapt
# (their R class is still generated, from the resources of the others)
SKIP_RES=${3:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$OUT/generated-sources/r
mkdir -p "$OUT/classes" "$OUT/test-classes" "$GEN"

for a in "$OUT"/aar/*.aar "$OUT"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}" && unzip -qo "$a" -d "${a%.aar}"
done

unpack_classes() { # $1 = folder of unpacked AARs, $2 = destination
  local d j
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      # an AAR may carry an empty classes.jar (unzip fails on it), and unzip complains
      # about an -x pattern that matches nothing: look at the listing first
      local list; list=$(unzip -Z1 "$j" 2>/dev/null || true)
      grep -q '\.class$' <<<"$list" || continue
      if grep -q '^META-INF/' <<<"$list"; then
        unzip -qqo "$j" -x 'META-INF/*' -d "$2"
      else
        unzip -qqo "$j" -d "$2"
      fi
    done
  done
}
unpack_classes "$OUT/aar" "$OUT/classes"
unpack_classes "$OUT/aar-test" "$OUT/test-classes"

# app res first: aapt gives the leftmost -S the highest priority
RES=(-S "$BASE/src/main/res")
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS+=(-A "$BASE/src/main/assets")
PKGS=()
for d in "$OUT"/aar/*/; do
  name=$(basename "$d")
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && ! { [ -n "$SKIP_RES" ] && [[ $name =~ $SKIP_RES ]]; }; then
    RES+=(-S "${d}res")
  fi
  [ -d "${d}assets" ] && [ -n "$(ls -A "${d}assets")" ] && ASSETS+=(-A "${d}assets")
  # a library gets an R class when it has resources (R.txt lists them; old AARs lack R.txt)
  if [ -s "${d}R.txt" ] || [ -d "${d}res" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sed '/^$/d' | sort -u | paste -sd: -)
EXTRA_ARGS=()
[ -n "$EXTRA" ] && EXTRA_ARGS=(--extra-packages "$EXTRA")

rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  "${EXTRA_ARGS[@]}" \
  -F "$OUT/resources.ap_"
echo "android-res: R for the app + library packages $EXTRA; $OUT/resources.ap_"
