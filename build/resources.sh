#!/bin/sh
# Run by Maven in generate-sources, after maven-dependency-plugin has copied each AAR into
# target/aars. Unpacks each one, makes its resources readable to Debian's aapt (aapt1), runs aapt
# once for com.cpersia.R, the libraries' R classes and the resource APK, puts each AAR's
# classes.jar on the classpath, and tells Robolectric where the manifest and resources are.
set -e
T=$(pwd)/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
SOURCES="-S src/main/res"
PACKAGES=""
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  if [ -d "$d/res" ]; then
    # aapt1 reads resources written for aapt2 only after these three fix-ups.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    SOURCES="$SOURCES -S $d/res"
    PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    PACKAGES="$PACKAGES${PACKAGES:+:}$PKG"
  fi
  if [ -f "$d/classes.jar" ]; then
    # androidx.test's monitor serves the tests alone.
    case "$(basename "$d")" in monitor) OUT="$T/test-classes" ;; *) OUT="$T/classes" ;; esac
    (cd "$OUT" && unzip -qo "$d/classes.jar")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $SOURCES -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$PACKAGES" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.cpersia
PROPS
