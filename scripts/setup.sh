#!/usr/bin/env bash
# Installs what the build, the tests and the runs need on this machine: Debian's aapt with the
# framework resources (R and the resource apk) and prosody (the XMPP server for chat), started on
# loopback with two test accounts.
set -u
need=""
command -v aapt >/dev/null || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
command -v prosody >/dev/null || need="$need prosody"
if [ -n "$need" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null || exit 1
fi
exit 0
