#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs, lets Debian's aapt make R and the
# resource package, writes Robolectric's test config, and makes the stand-in servers' certificate.
# Arguments: the build folder, the framework-res.apk to link against.
set -e
T=$1; FW=$2; B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(); pkgs=()
for a in "$T"/aars-all/*.aar; do
	n=$(basename "$a" .aar); d=$T/aar/$n
	if [ -f "$T/aars/$n.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
	if [ ! -f "$d/AndroidManifest.xml" ]; then
		mkdir -p "$d"; unzip -qo "$a" -d "$d"
		if [ -d "$d/res" ]; then
			find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
		fi
	fi
	if [ -f "$d/classes.jar" ] && [ ! -f "$dest/.$n" ]; then unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'; touch "$dest/.$n"; fi
	if [ "$dest" = "$T/classes" ]; then
		if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
	-S "$B/src/main/res" "${res[@]}" -A "$B/src/main/assets" -I "$FW" \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/jagdaufsicht.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/jagdaufsicht.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.solvorio.jagdaufsicht
PROPS
if [ ! -f "$T/standin-trust.p12" ]; then
	rm -f "$T/standin.p12"
	keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
		-ext SAN=dns:maps.googleapis.com,dns:play.google.com,dns:localhost -keystore "$T/standin.p12" \
		-storetype PKCS12 -storepass changeit -keypass changeit
	keytool -exportcert -alias standin -keystore "$T/standin.p12" -storepass changeit -file "$T/standin.cer"
	keytool -importcert -noprompt -alias standin -file "$T/standin.cer" -keystore "$T/standin-trust.p12" \
		-storetype PKCS12 -storepass changeit
fi
