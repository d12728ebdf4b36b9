#!/usr/bin/env bash
# Makes the AndroidX AARs usable by a plain Maven + Robolectric build. Run by Maven
# (maven-antrun-plugin, phase generate-sources) after maven-dependency-plugin:copy-dependencies
# has copied every AAR (compile and test scope) to target/aar-files/.
#   $1 = project basedir, $2 = project build directory (target)
# Does:
#   1. unpacks each AAR into target/aar/<file name>/ (classes.jar, libs/, res/, AndroidManifest.xml)
#   2. unpacks every classes.jar and libs/*.jar into target/classes  -> Kotlin compile + Surefire class paths
#   3. aapt: one resource table for the app + all AAR res, linked against Debian's framework-res.apk
#      (API 29; it lacks android:lStar, so the AAR res copies drop its uses):
#        target/android/resources.ap_                  (Robolectric: android_resource_apk)
#        target/generated-sources/android-r/**/R.java  (R for the app and for every AAR package, same ids)
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null || { echo "$tool not found: run scripts/setup.sh" >&2; exit 1; }
done
[ -e "$FRAMEWORK/resources.arsc" ] || [ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK: no framework resources" >&2; exit 1; }

FILES=$TARGET/aar-files
AARS=$TARGET/aar
FIXED=$TARGET/aar-res
GEN=$TARGET/generated-sources/android-r
OUT=$TARGET/android
CLASSES=$TARGET/classes
mkdir -p "$AARS" "$CLASSES"

# 1 + 2
for aar in "$FILES"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$AARS/$name
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ] || [ ! -f "$CLASSES/.aar-classes" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    # exit code 11 = some of the listed entries are absent from this AAR (e.g. no libs/): fine
    unzip -qo "$aar" -d "$dir" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt 'assets/*' || [ $? -eq 11 ]
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$CLASSES" -x 'META-INF/MANIFEST.MF'; fi
    done
    touch "$dir/.unpacked"
  fi
done
touch "$CLASSES/.aar-classes"

# 3
rm -rf "$FIXED" "$GEN" "$OUT"
mkdir -p "$FIXED" "$GEN" "$OUT"
res_args=()
pkgs=()
for dir in "$AARS"/*/; do
  dir=${dir%/}
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    cp -r "$dir/res" "$FIXED/$name"
    # aapt 1 (Android 10) predates the <id name="x"/> shorthand of AARs built with aapt2:
    # rewrite it as <item name="x" type="id"/>.
    # Debian's framework-res (API 29) lacks android:lStar (API 31): drop its uses.
    find "$FIXED/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' -e '/<attr[^>]*"android:lStar"/d' {} +
    find "$FIXED/$name" -name '*.xml' -exec sed -i -E 's#android:lStar="[^"]*"##g' {} +
    res_args+=(-S "$FIXED/$name")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
# The app's own res comes first: on a clash, the first -S wins.
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
# The key of the stand-in shop server in stubs/, also the tests' trust store (pom.xml: surefire's argLine).
[ -f "$TARGET/shop.p12" ] || keytool -genkeypair -alias shop -keyalg RSA -validity 3650 -dname CN=shop.example \
  -ext SAN=dns:shop.example,dns:store.example -keystore "$TARGET/shop.p12" -storepass stubshop -keypass stubshop >/dev/null 2>&1
echo "android-resources: R for app + ${#pkgs[@]} AAR packages, $(( ${#res_args[@]} / 2 )) AAR res dirs -> $OUT/resources.ap_"
