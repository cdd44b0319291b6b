#!/bin/bash
# Resource step of the Maven build (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied into $1/aars, puts their classes on the class paths,
# links the app's and the AARs' resources with Debian's aapt into $1/app.ap_ and R.java
# files, and tells Robolectric where they are (com/android/tools/test_config.properties).
set -e
T=$(cd "$1" && pwd); ROOT=$(pwd); FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
rm -rf "$T/aar-x"; RES=(); PKGS=(); ASSETS=()
for aar in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")"); d="$T/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi; done
  if [ "$scope" = test ]; then continue; fi
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSETS+=("$d/assets")
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
# aapt v1 against the API 29 framework rejects a few newer forms; rewrite them in place.
python3 - "$T/aar-x" <<'PY'
import glob, re, sys
files = glob.glob(sys.argv[1] + "/*/res/**/*.xml", recursive=True)
text = {f: open(f, encoding="utf-8").read() for f in files}
macros = dict(m for t in text.values() for m in re.findall(r'<macro name="([^"]*)">([^<]*)</macro>', t))
for f, t in text.items():
    o = t
    t = re.sub(r'<macro name="[^"]*">[^<]*</macro>', "", t)
    t = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], t)
    if "/res/values" in f:
        t = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<declare-styleable.*?</declare-styleable>', lambda m: re.sub(
            r'<attr ([^>]*?)format="[^"]*"([^>]*name="android:[^"]*")', r"<attr \1\2",
            re.sub(r'(<attr name="android:[^"]*")\s*format="[^"]*"', r"\1", m.group(0))), t, flags=re.S)
        t = re.sub(r'<dimen name="([^"]*)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        t = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', t)
    if t != o:
        open(f, "w", encoding="utf-8").write(t)
PY
mkdir -p "$T/ids/values"
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_]+' "$T"/aar-x/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'; echo '</resources>'; } > "$T/ids/values/ids.xml"
APP=(); [ -d src/main/res ] && APP=(-S src/main/res)
A=(); mkdir -p "$T/assets"; for a in "${ASSETS[@]}"; do cp -r "$a"/. "$T/assets/"; done; [ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
aapt package -f --auto-add-overlay --max-res-version 30 -M src/main/AndroidManifest.xml -I "$FW" \
  "${APP[@]}" "${RES[@]}" -S "$T/ids" -A "$T/assets" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -m -J "$T/generated-sources/r" -F "$T/app.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.tormerex.app\n' \
  "$T/app.ap_" "$ROOT/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
