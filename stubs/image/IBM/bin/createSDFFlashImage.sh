#!/bin/bash
# Stand-in for the image's createSDFFlashImage.sh (the install host's script that turns the
# logical SDFs of one SDF into flash file system images). Usage:
#   createSDFFlashImage.sh SDF_PATH IMAGE_DIR
# For each logical SDF in the folder named after SDF_PATH (SDF_PATH less ".sdf"), it stages each
# FILE's SRC (under IMAGE_DIR) at its DEST below the SDF's IMAGEMOUNT and makes the SDF's
# IMAGENAME in that folder with mkfs.cramfs. A logical SDF without IMAGENAME is passed over.
PATH=$PATH:/sbin:/usr/sbin
sdf=$1
image=$2
folder=${sdf%.sdf}

# Prints the value of KEY in a description line, without its quotes.
value() {
  echo "$2" | grep -o -E "(^| )$1=('[^']*'|[^ ]*)" | head -n 1 | sed -E "s/^ ?$1=//; s/^'(.*)'\$/\\1/"
}

for logical in "$folder"/*.sdf; do
  [ -f "$logical" ] || continue
  head=$(head -n 1 "$logical")
  name=$(value IMAGENAME "$head")
  mount=$(value IMAGEMOUNT "$head")
  [ -n "$name" ] || continue
  stage=$(mktemp -d)
  tail -n +2 "$logical" | while read -r line; do
    src=$(value SRC "$line")
    dest=$(value DEST "$line")
    [ -n "$src" ] && [ -n "$dest" ] || continue
    target="$stage/${dest#$mount}"
    mkdir -p "$(dirname "$target")"
    cp -p "$image$src" "$target" 2>/dev/null
  done
  mkfs.cramfs "$stage" "$folder/$name" >/dev/null 2>&1
  rm -rf "$stage"
done
