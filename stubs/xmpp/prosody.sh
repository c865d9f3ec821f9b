#!/bin/sh
# Starts or stops the XMPP server stand-in (Debian's prosody 0.12) for the app.
#   prosody.sh start <port> <datadir>   run prosody in the background, clients on 127.0.0.1:<port>;
#                                       returns once the port answers
#   prosody.sh stop <port> <datadir>    stop the prosody started with that datadir
# Everything it writes (accounts, rooms, certificate, prosody.log, prosody.pid) stays under <datadir>.
set -e

usage() {
	echo "usage: $0 start|stop <port> <datadir>" >&2
	exit 2
}

[ $# -eq 3 ] || usage
action=$1
port=$2
datadir=$3
here=$(cd "$(dirname "$0")" && pwd)

mkdir -p "$datadir/certs"
datadir=$(cd "$datadir" && pwd)
# The certificate that prosody offers with STARTTLS, self-signed for the domain "localhost";
# whoever connects with TLS trusts it by adding certs/localhost.crt to its trust store.
if [ "$action" = start ] && [ ! -f "$datadir/certs/localhost.crt" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
		-keyout "$datadir/certs/localhost.key" -out "$datadir/certs/localhost.crt" 2>/dev/null
fi
pidfile="$datadir/prosody.pid"

port_answers() {
	# bash's /dev/tcp is not in every sh; use a tiny Lua probe (prosody needs luasocket anyway)
	lua5.4 -e "local s = require('socket').tcp(); s:settimeout(1); local ok = s:connect('127.0.0.1', $port); s:close(); os.exit(ok and 0 or 1)" 2>/dev/null
}

running_pid() {
	if [ -f "$pidfile" ]; then
		pid=$(cat "$pidfile")
		if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
			echo "$pid"
			return 0
		fi
	fi
	return 1
}

case "$action" in
start)
	command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 1; }
	if pid=$(running_pid); then
		echo "prosody already running (pid $pid) for $datadir" >&2
		exit 1
	fi
	if port_answers; then
		echo "port $port is already in use" >&2
		exit 1
	fi
	PROSODY_PORT=$port PROSODY_DATA=$datadir PROSODY_MODULES=$here/modules \
		nohup prosody --config "$here/prosody.cfg.lua" -F >"$datadir/prosody.out" 2>&1 &
	started=$!
	i=0
	while ! port_answers; do
		i=$((i + 1))
		if ! kill -0 "$started" 2>/dev/null || [ $i -ge 100 ]; then
			echo "prosody did not start; see $datadir/prosody.out and $datadir/prosody.log" >&2
			kill "$started" 2>/dev/null || true
			exit 1
		fi
		sleep 0.1
	done
	echo "prosody listening on 127.0.0.1:$port (pid $(cat "$pidfile" 2>/dev/null), data in $datadir)"
	;;
stop)
	if ! pid=$(running_pid); then
		echo "prosody is not running for $datadir"
		exit 0
	fi
	kill "$pid"
	i=0
	while kill -0 "$pid" 2>/dev/null; do
		i=$((i + 1))
		if [ $i -ge 100 ]; then
			kill -9 "$pid" 2>/dev/null || true
			break
		fi
		sleep 0.1
	done
	rm -f "$pidfile"
	echo "prosody stopped"
	;;
*)
	usage
	;;
esac
