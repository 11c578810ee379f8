#!/bin/sh
# Unpacks the .aar libraries that Maven copied to target/aar: their classes go on the class path
# (SlidingUpPanelLayout's after jarjar, in the pom), their resources, with the app's, through
# Debian's aapt into R and target/resources.ap_, which Robolectric reads.
set -e
cd target
mkdir -p aar-res classes test-classes generated-sources/r
res="" assets="" packages=""
for aar in aar/*.aar; do
  dir=aar-res/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  case $dir in
    */monitor-*|*/espresso-*) unzip -qo "$dir/classes.jar" -d test-classes -x 'META-INF/*' ;;
    */library-*) ;;
    *) unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*' ;;
  esac
  for jar in "$dir"/libs/*.jar; do [ ! -f "$jar" ] || unzip -qo "$jar" -d classes -x 'META-INF/*'; done
  [ ! -d "$dir/assets" ] || assets="$assets -A $dir/assets"
  if [ -d "$dir/res" ]; then
    # forms of aapt2's time that aapt v1 refuses
    find "$dir/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' -e 's|"@id/|"@+id/|g' {} +
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res $assets \
  -J generated-sources/r -F resources.ap_ --extra-packages "${packages#:}"
