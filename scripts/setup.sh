#!/usr/bin/env bash
# One-time machine setup (as root): Debian's aapt (Android 10's aapt 1, package version 1:10.0.0+r36-10
# in bookworm, built for amd64 and arm64), android-framework-res (the framework-res.apk that aapt links
# against) and unzip. Idempotent.
set -euo pipefail
if command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ]; then exit 0; fi
export DEBIAN_FRONTEND=noninteractive
apt-get update -q
apt-get install -y -q --no-install-recommends aapt unzip android-framework-res
