#!/usr/bin/env python3
"""Stand-in for the maker's app server of Tags4info (the real one can't be had).

It listens on http://localhost:8080, the address the program uses when settings.json has
"common": {"dev-server": true}, and answers POST /app with the JSON messages of
lanrerio.tags.messages:
  heartbeat           -> {"type": "heartbeat", "latest-version": <the version given at start>}
  send-log            -> {"type": "ok"}; the log it got is appended to a file (--log-file)
  check-subscription  -> {"type": "subscription-status", "status": "wrong-login", ...}
                         always a refusal: no login, token or setting makes it say yes.

Start: python3 stubs/app_server.py [--latest-version 1.0] [--port 8080] [--log-file FILE]
"""
import argparse
import datetime
import json
import os
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def make_handler(latest_version, log_file):
    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            length = int(self.headers.get("Content-Length") or 0)
            try:
                message = json.loads(self.rfile.read(length).decode("utf-8"))
                kind = message.get("type")
            except (ValueError, AttributeError):
                return self.reply(400, {"error": "not a JSON message"})
            if self.path != "/app":
                return self.reply(404, {"error": "unknown path " + self.path})
            if kind == "heartbeat":
                return self.reply(200, {"type": "heartbeat", "latest-version": latest_version})
            if kind == "send-log":
                with open(log_file, "a", encoding="utf-8") as f:
                    f.write("=== %s app-version=%s comp-id=%s message=%s\n%s\n" % (
                        datetime.datetime.now().isoformat(timespec="seconds"), message.get("app-version"),
                        message.get("comp-id"), message.get("message"), message.get("log")))
                return self.reply(200, {"type": "ok"})
            if kind == "check-subscription":
                # the stand-in knows no subscription, so every check is refused
                return self.reply(200, {"type": "subscription-status", "status": "wrong-login",
                                        "valid-till": 0, "auto-renew": False})
            return self.reply(400, {"error": "unknown message type %r" % kind})

        def reply(self, code, body):
            data = json.dumps(body).encode("utf-8")
            self.send_response(code)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    return Handler


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the Tags4info app server")
    parser.add_argument("--latest-version", default="1.0", help="version named in heartbeat replies (M.m)")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--log-file", default=os.path.join(tempfile.gettempdir(), "tags4info-app-server-logs.txt"),
                        help="file that keeps the logs sent with send-log")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("localhost", args.port), make_handler(args.latest_version, args.log_file))
    print("app server stand-in on http://localhost:%d/app, latest version %s, logs to %s"
          % (args.port, args.latest_version, args.log_file), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
