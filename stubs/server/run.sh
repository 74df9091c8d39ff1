#!/bin/bash
# Starts/stops the stand-ins for the app's servers that cannot be had here (server.js):
# run.sh start | stop | with COMMAND... (runs the command from the project with the servers up). Makes the TLS certificate and the JVM trust store (tmp/trust.p12) first.
set -e
cd "$(dirname "$0")"
self="$PWD/run.sh"
mkdir -p tmp
case "$1" in
start)
	if [ -f tmp/server.pid ] && kill -0 "$(cat tmp/server.pid)" 2>/dev/null; then echo "servers already running"; exit 0; fi
	if [ ! -f tmp/trust.p12 ]; then
		openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=api.backend.example \
			-addext "subjectAltName=DNS:api.exampleapp.example,DNS:backend.example,DNS:api.opinions.example,DNS:api.backend.example,DNS:api.nexmo.com,DNS:chat-app.firebaseio.example" \
			-keyout tmp/key.pem -out tmp/cert.pem 2>/dev/null
		keytool -importcert -noprompt -alias stand-ins -file tmp/cert.pem -keystore tmp/trust.p12 \
			-storetype PKCS12 -storepass changeit >/dev/null 2>&1
	fi
	[ -d node_modules ] || npm ci --no-audit --no-fund --loglevel=error >/dev/null
	node server.js >tmp/server.log 2>&1 &
	echo $! >tmp/server.pid
	for i in $(seq 100); do
		if grep -q '^ready$' tmp/server.log; then echo "servers started (log: $PWD/tmp/server.log)"; exit 0; fi
		kill -0 "$(cat tmp/server.pid)" 2>/dev/null || break
		sleep 0.2
	done
	cat tmp/server.log; exit 1;;
stop)
	if [ -f tmp/server.pid ]; then
		PID=$(cat tmp/server.pid)
		kill "$PID" 2>/dev/null || true
		while kill -0 "$PID" 2>/dev/null; do sleep 0.1; done
		rm -f tmp/server.pid
	fi;;
with)
	shift
	"$self" start
	set +e
	(cd .. && cd .. && "$@")
	rc=$?
	"$self" stop
	exit $rc;;
*) echo "usage: $0 start|stop|with COMMAND..."; exit 2;;
esac
