#!/usr/bin/env bash
# Builds the app from a clean checkout and runs all tests; installs Debian's aapt and
# android-framework-res first when they are missing.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  apt-get install -y --no-install-recommends aapt android-framework-res
fi
exec mvn -B test "$@"
