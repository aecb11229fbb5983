#!/usr/bin/env bash
# Called by Maven (generate-sources). Unpacks each AAR that copy-dependencies left in AAR_DIR,
# puts its classes into target/classes, then runs Debian's aapt once over the app's resources and
# every AAR's res: R classes with final ids for each R package the sources use, and the resource
# APK that Robolectric reads (through test_config.properties).
set -euo pipefail
AAR_DIR=$1 TARGET=$2 FRAMEWORK=$3
ROOT=$(cd "$(dirname "$0")/.." && pwd)
UNPACKED=$TARGET/aar-unpacked
CLASSES=$TARGET/classes
R_DIR=$TARGET/generated-sources/r
rm -rf "$UNPACKED" "$R_DIR"
mkdir -p "$UNPACKED" "$CLASSES" "$R_DIR"

# R packages the sources import or live in, besides the manifest's own
packages=com.dc.lib.main.common:com.dc.app.common.dr:com.dc.app.dr.hisilicon:com.dc.app.dr.novatek_bszy_dcdz
packages=$packages:com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji:com.dc.app.dr.qz_xxxx_dcdz
# ids the sources name through libraries that are not served (see stubs/)
packages=$packages:im.ene.toro:com.kwad.sdk

res_args=()
for aar in "$AAR_DIR"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$UNPACKED/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$CLASSES" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$CLASSES" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads <id name="x"/> in values only as <item type="id" name="x"/>
    # and rejects a format on a framework attribute, or an @id/ that a later @+id/ defines
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"/>#<attr name="\1"/>#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages=$packages:$pkg
  fi
done

assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
log=$TARGET/aapt.log
if ! aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
     -S "$ROOT/src/main/res" "${res_args[@]}" "${assets[@]}" \
     -J "$R_DIR" -F "$TARGET/resources.ap_" --extra-packages "$packages" > "$log" 2>&1; then
  cat "$log" >&2
  exit 1
fi
