#!/usr/bin/env bash
# Unpacks each AAR of target/aar into its own folder (res/, AndroidManifest.xml) and its classes
# into target/classes, which the stubs jar then carries.
set -e
mkdir -p classes
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d classes; fi
done
