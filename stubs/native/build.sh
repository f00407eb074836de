#!/bin/sh
# Builds the native stand-ins: libSelvalixNative from selvalix_native.c, and the depth-camera
# driver libraries that SelvalixHelper loads as empty shared libraries.
# Usage: build.sh JNI_INCLUDE_DIR OUTPUT_DIR
set -e
here=$(dirname "$0")
mkdir -p "$2"
gcc -shared -fPIC -I"$1" -I"$1/linux" -o "$2/libSelvalixNative.so" "$here/selvalix_native.c"
for name in orbbecusb OpenNI XnCore XnFormats XnDDK nimCodecs nimRecorder nimMockNodes HandTracking BodyTracking; do
    gcc -shared -fPIC -x c /dev/null -o "$2/lib$name.so"
done
