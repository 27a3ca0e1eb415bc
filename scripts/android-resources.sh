#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes where javac, kotlinc and
# surefire find them, and runs aapt (v1) on the app's and the libraries' resources to make R.java,
# target/resources.ap_ and Robolectric's test_config.properties.
# Usage: android-resources.sh main|test   (run by Maven from the project's root folder)
set -euo pipefail
scope="$1"
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 aar folder, $2 unpack root, $3 class folder for kotlinc, $4 class folder for javac/surefire
  mkdir -p "$2" "$3" "$4"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$3"
      unzip -qo "$jar" -d "$4"
    done
  done
}

if [ "$scope" = test ]; then
  unpack "$T/aars/test" "$T/aar/test" "$T/aar-classes/test" "$T/test-classes"
  mkdir -p "$T/test-classes/com/android/tools"
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$T/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dev.fiflaany
PROPS
  exit 0
fi

unpack "$T/aars/main" "$T/aar/main" "$T/aar-classes/main" "$T/classes"
args=(); packages=()
for d in "$T"/aar/main/*/; do
  [ -d "$d/res" ] || continue
  # aapt v1 can't read some newer resource forms: rewrite the unpacked copies
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  args+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$T/generated-sources/r"
# the manifest's ${applicationId} placeholder, as Android's own build fills it
sed 's/${applicationId}/com.dev.fiflaany/g' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$T/AndroidManifest.xml" -S src/main/res "${args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
