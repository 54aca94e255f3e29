#!/usr/bin/env bash
# Starts the stub API server and the app under Robolectric (MyApplication, then HomeActivity, as the
# host creates them) and writes a picture of the first screen to the file given (default: target/start.png).
set -euo pipefail
cd "$(dirname "$0")/.."
exec tools/test.sh -q -Dtest=StartTest -Dstart.picture="$(realpath -m "${1:-target/start.png}")"
