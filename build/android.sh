#!/usr/bin/env bash
# Called by Maven (pom.xml) before compiling: unpacks the AARs that Maven copied to target/aar-main and
# target/aar-test, puts their classes on the class paths, links the app's and the AARs' resources with
# Debian's aapt into R classes and target/resources.ap_ (Robolectric reads it), and makes the key of the
# server stand-in of stubs/. Argument: the framework-res.apk that aapt links against.
set -e
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes $t/test-classes
for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  for a in $t/aar-$kind/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $out
    done
  done
done
# This aapt reads neither <id name="x"/> nor the API 31 attribute android:lStar.
sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\s*\/>/d' $t/aar/*/res/values*/*.xml
res=""
pkgs=""
for d in $t/aar/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res $res \
  --extra-packages "${pkgs#:}" -J $t/gen -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
[ -f $t/stub-keystore.p12 ] || keytool -genkeypair -keystore $t/stub-keystore.p12 -storetype PKCS12 \
  -storepass stubpass -keypass stubpass -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
  -ext SAN=dns:api.example,dns:records.example,dns:health-api.example,dns:feed.example
