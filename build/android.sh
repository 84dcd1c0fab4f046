#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by the pom in generate-sources:
# explodes each AAR and puts its jars on the class path, makes R.java and the resource apk with
# Debian's aapt, tells Robolectric where they are, and makes the web API stand-in's certificate.
#   $1 target folder   $2 framework-res.apk to link against
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar"

res=() packages=()
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -qo "$aar" -d "$dir"
  # AARs that only the tests bring go to the test class path
  dest="$target/test-classes"
  [[ -f $target/aars/main/$name.aar ]] && dest="$target/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -x 'META-INF/*' -d "$dest"
  done
  if [[ $dest == "$target/classes" && -s $dir/R.txt ]]; then
    [[ -d $dir/res ]] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/aapt" -F "$target/timesepaper.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/timesepaper.apk
android_custom_package=com.zalbevio.timesprintpak.timesepaper
PROPS

# The web API stand-in's key pair, for every host name the app calls, and a trust store with its certificate
stubs="$target/stubs"
if [[ ! -f $stubs/truststore.p12 ]]; then
  mkdir -p "$stubs"
  san=$(sed -n 's/^127\.0\.0\.1[[:space:]]*//p' "$base/stubs/hosts" | tr ' ' '\n' | grep . | sed 's/^/dns:/' | paste -sd,)
  keytool -genkeypair -keystore "$stubs/server.p12" -storetype PKCS12 -storepass standin -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore "$stubs/server.p12" -storepass standin -alias server -file "$stubs/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$stubs/truststore.p12" -storetype PKCS12 -storepass standin \
    -alias server -file "$stubs/server.cer" >/dev/null 2>&1
fi
