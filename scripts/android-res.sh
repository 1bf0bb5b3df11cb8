#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): unpacks the AndroidX and Material AARs
# that maven-dependency-plugin copied to target/aar, puts their classes on the class path, links
# the app's and the AARs' resources with Debian's aapt against framework-res.apk, compiles the
# libraries' R classes and tells Robolectric where the resources APK is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/gen" && mkdir -p "$T/aar/x" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools" "$T/r-classes"

unpack() { # $1 aar, $2 classes dir
  local dir="$T/aar/x/$(basename "$1" .aar)"
  mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null
  done
  return 0
}
for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

# Resources written for aapt2 that aapt v1 rejects are fixed on copies.
res_args=(-S src/main/res)
packages=()
for dir in $(for d in "$T"/aar/x/*/; do
               [ -f "$d/R.txt" ] && echo "$(wc -c < "$d/R.txt") $d"
             done | sort -rn | cut -d' ' -f2); do
  name=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  has_r=false
  if [ -d "$dir/res" ]; then
    has_r=true
    rm -rf "$dir"/res/*-v3[0-9]* "$dir"/res/*-v[4-9][0-9]*
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+)%</dimen>#<item type="dimen" format="fraction" name="\1">\2%</item>#g' {} +
    find "$dir/res" -name '*.xml' -path '*values*' -exec perl -0pi -e \
      's{(<declare-styleable.*?</declare-styleable>)}{ my $s=$1; $s =~ s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s =~ s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g; $s }gse' {} +
    find "$dir/res" -name '*.xml' ! -path '*values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  elif [ -f "$dir/classes.jar" ] && unzip -l "$dir/classes.jar" | grep -q "${name//.//}/R\\$"; then
    has_r=true
  fi
  $has_r && packages+=("$name")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
  -J "$T/gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"

# src/main/java/com/ke2/sen/R.java is the app's own R class.
rm -f "$T/gen/com/ke2/sen/R.java"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ke2.sen
PROPS
