#!/usr/bin/env bash
# Runs Debian's aapt over the app's and the libraries' resources: R for the app, for each library
# package and for br.com.pelveren.influxdigitalbooks.digitalbook; the resource apk that Robolectric
# loads; BuildConfig and DataBindingComponent; and the classpath file that points Robolectric at them.
set -e
out=target/generated-sources/r
rm -rf "$out" && mkdir -p "$out/br/com/pelveren/influxdigitalbooks" target/test-classes/com/android/tools
res=() packages=(br.com.pelveren.influxdigitalbooks.digitalbook)
for lib in stubs/target/aar/*/; do
  [ -d "$lib/res" ] && res+=(-S "$lib/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$out" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
cat > "$out/br/com/pelveren/influxdigitalbooks/BuildConfig.java" <<JAVA
package br.com.pelveren.influxdigitalbooks;

public final class BuildConfig {
  public static final String FLAVOR = "DigitalBook";
}
JAVA
# What the data-binding compiler generates for an app with no binding adapters.
mkdir -p "$out/androidx/databinding"
cat > "$out/androidx/databinding/DataBindingComponent.java" <<JAVA
package androidx.databinding;

public interface DataBindingComponent {
}
JAVA
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=br.com.pelveren.influxdigitalbooks
PROPS
