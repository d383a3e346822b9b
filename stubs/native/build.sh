#!/bin/bash
# Builds the audiodecoder-jni stand-in into $1/native/libaudiodecoder-jni.so (usage: build.sh <build dir>).
set -e
out="${1:?usage: build.sh <build dir>}/native"
jdk="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libaudiodecoder-jni.so" "$(dirname "$0")/audiodecoder-jni.c"
