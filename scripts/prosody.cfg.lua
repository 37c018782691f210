-- Prosody (Debian's XMPP server) for the chat's runs and tests: loopback only, plain logins,
-- data under /tmp. scripts/start-xmpp.sh starts it and registers the test accounts.
data_path = "/tmp/vco-prosody/data"
pidfile = "/tmp/vco-prosody/prosody.pid"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
proxy65_ports = { 5000 }
admins = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "private"; "vcard"; "version"; "uptime"; "time"; "ping"; "register"; "offline" }
modules_disabled = { "s2s"; "tls" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
log = { info = "/tmp/vco-prosody/prosody.log" }
VirtualHost "localhost"
Component "proxy.localhost" "proxy65"
  proxy65_address = "127.0.0.1"
