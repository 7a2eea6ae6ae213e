#!/usr/bin/env bash
# generate-sources step, run by exec-maven-plugin after maven-dependency-plugin copied every AAR
# of the dependency graph to target/aars/. Needs: aapt, android-framework-res, unzip.
#  0. copies src/main/java less the files of build/left-out.txt to target/src (what is compiled);
#  1. unpacks each AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into target/classes,
#     which is on the kotlinc, javac and surefire classpaths;
#  2. runs Debian's aapt over src/main/res + every AAR's res/ -> target/resources.ap_ (Robolectric's
#     binary resources), app R.java and R.txt; then one R.java per library package, from R.txt;
#  3. writes com/android/tools/test_config.properties, which Robolectric reads from the classpath.
set -euo pipefail
t=target
framework_res=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

rm -rf "$t/src"; mkdir -p "$t/src"; cp -r src/main/java/. "$t/src"
(cd "$t/src" && grep -v '^#' ../../build/left-out.txt | while read -r p; do rm -rf $p; done)

mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res); libs=()
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); libs+=("$d"); fi
done

# AAR res/ is written for aapt2 and a newer framework than Debian's framework-res.apk (API 29):
# <id name=x/> -> <item type="id">; <dimen>N%</dimen> -> <item type="dimen">; inline aapt2 <macro>s;
# no format= on android: attrs; android:lStar (API 31) -> own attr android_lStar (keeps the field
# R.styleable.ColorStateListItem_android_lStar that androidx.core reads); @android:color/system_*
# (API 31) -> grey; layouts: @id/ -> @+id/ (aapt1 has no forward id references).
{ grep -rhoE '<macro name="[^"]*">[^<]*</macro>' "$t"/aar/*/res || true; } \
  | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1\\b|\2|g#' > "$t/macros.sed"
find "$t"/aar/*/res -name '*.xml' -exec sed -i -E -f "$t/macros.sed" -e '/<macro /d' \
  -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
  -e 's/ android:lStar="[^"]*"//' -e 's#@android:color/system_[a-z0-9_]*#\#ff808080#g' {} +
find "$t"/aar/*/res -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +

assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework_res" -J "$t/generated-sources/r" --output-text-symbols "$t" -F "$t/resources.ap_"

# Each library's R holds only its own symbols (its R.txt) with the app's ids, as AGP does.
# (aapt --extra-packages would copy the whole table into all ~30 packages: 66 MB of R.java.)
for d in "${libs[@]}"; do
  [ -f "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  mkdir -p "$t/generated-sources/r/${pkg//.//}"
  awk -v pkg="$pkg" -f build/r.awk "$t/R.txt" "$d/R.txt" > "$t/generated-sources/r/${pkg//.//}/R.java"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.zm.game.mhels
PROPS
