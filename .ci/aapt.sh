# Makes R and the resource table with Debian's aapt, and the test config that points Robolectric at them.
# $1: the build directory.
set -e
out=$(mkdir -p "$1" && cd "$1" && pwd)
main=001_nd/src/main
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools"
assets=()
[ -d $main/assets ] && assets=(-A $main/assets)
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M $main/AndroidManifest.xml -S $main/res "${assets[@]}" \
  --extra-packages com.nd.paysdk \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/resources.ap_" "$PWD/$main/AndroidManifest.xml" \
  > "$out/test-config/com/android/tools/test_config.properties"
