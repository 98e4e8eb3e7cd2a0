#!/bin/sh
# Stand-in for the app's config server: serves config.json on this machine, at the address that
# the string resource config_url names.
cd "$(dirname "$0")" && exec python3 -m http.server 8765 --bind 127.0.0.1
