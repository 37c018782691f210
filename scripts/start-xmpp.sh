#!/usr/bin/env bash
# Starts Debian's prosody on 127.0.0.1:5222 (host "localhost") with two test accounts,
# test1@localhost / test1pass and test2@localhost / test2pass, for the chat's runs and tests.
cd "$(dirname "$0")"
cfg="$PWD/prosody.cfg.lua"
mkdir -p /tmp/vco-prosody/data
chmod -R a+rwX /tmp/vco-prosody
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  runuser -u prosody -- prosody --config "$cfg" >/dev/null 2>&1 &
  for i in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break; sleep 0.2; done
fi
for u in test1 test2; do runuser -u prosody -- prosodyctl --config "$cfg" register "$u" localhost "${u}pass" >/dev/null 2>&1; done
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && echo "prosody on 127.0.0.1:5222" || { echo "prosody did not start"; exit 1; }
