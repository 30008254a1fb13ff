#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies left in
# target/aar, links src/main/res with their resources through aapt into target/resources.ap_,
# makes the libraries' R classes, checks that aapt gives every name of the committed R.java the
# same id, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/generated-sources/r" "$target/r-all"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/r-all"

res_args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt of this machine knows resource qualifiers up to API 29 only.
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# Test-only AARs (androidx.test) go onto the test class path.
for aar in "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$target/aar/main/$name.aar" ] && continue
    dir=$unpacked/test-$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*' 2>/dev/null || true
done

# This aapt wants attr as type 1, where R.java has anim: anim is linked as type 4, then the
# two types are swapped back in the linked file and in the library R classes.
rm -rf "$target/res-aapt"
cp -r src/main/res "$target/res-aapt"
sed -i 's/\(type="anim" .* id="0x7f\)01/\104/' "$target/res-aapt/values/public.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S "$target/res-aapt" "${res_args[@]}" \
    -I "$framework" -F "$target/resources.ap_" -J "$target/r-all" --extra-packages "$extra"
python3 scripts/swap-type-ids.py "$target/resources.ap_" 1 4
find "$target/r-all" -name R.java -exec sed -i 's/0x7f01\([0-9a-f]\{4\}\)/0x7fXX\1/g; s/0x7f04\([0-9a-f]\{4\}\)/0x7f01\1/g; s/0x7fXX/0x7f04/g' {} +

# The committed R.java stays the app's R: aapt's copy only proves that the ids agree.
ids() {
    awk 'function dec(v,  n, i) { if (v !~ /^0x/) return v; n = 0
             for (i = 3; i <= length(v); i++) n = n * 16 + index("0123456789abcdef", substr(v, i, 1)) - 1
             return n }
         /static final class/ {c=$5} /static final int [A-Za-z_0-9]+ *=/ {
             sub(/.*static final int /, ""); gsub(/[ ;]/, ""); split($0, kv, "="); print c "." kv[1], dec(kv[2]) }' "$1" | sort
}
generated=$target/r-all/com/lordanor/leaperkim/R.java
differ=$(join <(ids src/main/java/com/lordanor/leaperkim/R.java) <(ids "$generated") | awk '$2 != $3')
if [ -n "$differ" ]; then
    echo "aapt gives these names other ids than the committed R.java (name committed aapt):" >&2
    echo "$differ" >&2
    exit 1
fi
rm "$generated"
cp -r "$target/r-all/." "$target/generated-sources/r/"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.lordanor.leaperkim
PROPS
