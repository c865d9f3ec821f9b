-- XMPP server stand-in for the app's IM side (Debian's prosody 0.12).
-- Started by prosody.sh, which sets PROSODY_PORT, PROSODY_DATA and PROSODY_MODULES:
-- everything this server writes (data, log, pid) goes under $PROSODY_DATA.

-- The stand-in runs as whoever starts it, root included (CI runs as root).
run_as_root = true

data_path = ENV_PROSODY_DATA
pidfile = ENV_PROSODY_DATA .. "/prosody.pid"
log = {
	{ levels = { min = "info" }, to = "file", filename = ENV_PROSODY_DATA .. "/prosody.log" };
}
plugin_paths = { ENV_PROSODY_MODULES }
certificates = ENV_PROSODY_DATA .. "/certs" -- localhost.crt and .key, made by prosody.sh

-- Client connections only, on the given port of this machine. STARTTLS is offered (the app requires
-- it); the stand-ins' own clients and the tests' peers may stay unencrypted.
c2s_ports = { tonumber(ENV_PROSODY_PORT) }
c2s_interfaces = { "127.0.0.1" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
s2s_ports = {}
component_ports = {}
http_ports = {}
https_ports = {}

authentication = "internal_hashed"
storage = "internal"

-- In-band registration (the app and the HTTP stand-in create accounts this way).
allow_registration = true

modules_enabled = {
	"roster";
	"saslauth";
	"tls"; -- STARTTLS with certs/localhost.crt
	"disco";
	"register";
	"private";
	"vcard"; -- vcard-temp as stored, with the extra fields the app keeps in its own vCard
	"ping";
	"version";
	"time";
	"app_extras"; -- what the app needs beyond XMPP: see modules/mod_app_extras.lua
}
modules_disabled = {
	"s2s";
	"s2s_auth_certs";
}
-- "offline" (messages kept for users who are away) is loaded by default.

VirtualHost "localhost"

Component "conference.localhost" "muc"
	modules_enabled = { "app_extras" }
	restrict_room_creation = false

-- User search for the app's friend search (modules/mod_app_search.lua)
Component "search.localhost" "app_search"
