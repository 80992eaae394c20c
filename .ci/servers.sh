#!/bin/bash
# Local test servers on loopback: Samba (SMB1, 127.0.0.1:445, user alice/secret, share "media")
# and Apache mod_dav (127.0.0.1:8081, same user). Both make their own sample files.
#   .ci/servers.sh setup|start|stop
# Everything lives under smbtest/ and davtest/ in the project folder; /etc is not used.
set -euo pipefail
HERE=$(cd "$(dirname "$0")/.." && pwd)
SMB=${SMB:-$HERE/smbtest}
DAV=${DAV:-$HERE/davtest}
SMB_USER=alice
SMB_PASS=secret

jpeg() {   # jpeg FILE WIDTH HEIGHT: a real JPEG made by the JDK
  java -Djava.awt.headless=true "$HERE/.ci/MakeJpeg.java" "$1" "$2" "$3"
}

setup() {
  export DEBIAN_FRONTEND=noninteractive
  for p in smbd:samba apache2:apache2 htpasswd:apache2-utils aapt:aapt; do
    command -v "${p%%:*}" >/dev/null || apt-get install -y -q "${p#*:}" >/dev/null \
      || { apt-get update -qq && apt-get install -y -q "${p#*:}" >/dev/null; }
  done
  [ -f /usr/share/android-framework-res/framework-res.apk ] || apt-get install -y -q android-framework-res >/dev/null
  rm -rf "$SMB/share" "$DAV/root"
  mkdir -p "$SMB"/{run,lock,state,cache,private,log,bind-dns} "$SMB"/share/media/{Movies,Music,Photos} "$SMB/share/bootcamp"
  chmod 700 "$SMB/private"
  cat > "$SMB/smb.conf" <<CONF
[global]
   workgroup = WORKGROUP
   netbios name = MEDIABOX
   server role = standalone server
   interfaces = 127.0.0.1
   bind interfaces only = yes
   smb ports = 445 139
   server min protocol = NT1
   ntlm auth = yes
   pid directory = $SMB/run
   lock directory = $SMB/lock
   state directory = $SMB/state
   cache directory = $SMB/cache
   private dir = $SMB/private
   ncalrpc dir = $SMB/run/ncalrpc
   binddns dir = $SMB/bind-dns
   passdb backend = tdbsam:$SMB/private/passdb.tdb
   log file = $SMB/log/log.%m
   log level = 1
   load printers = no
   printing = bsd
   printcap name = /dev/null
   disable spoolss = yes
   map to guest = Never

[media]
   path = $SMB/share/media
   read only = yes
   browseable = yes
   valid users = $SMB_USER

[BOOTCAMP]
   path = $SMB/share/bootcamp
   read only = yes
   browseable = yes
   valid users = $SMB_USER
CONF
  testparm -s "$SMB/smb.conf" >/dev/null 2>&1 || { testparm -s "$SMB/smb.conf"; exit 1; }
  local m=$SMB/share/media
  head -c 1000000 /dev/urandom > "$m/Movies/a.mp4"
  head -c 300000 /dev/urandom > "$m/Movies/b.avi"
  head -c 200000 /dev/urandom > "$m/Music/one.mp3"
  head -c 150000 /dev/urandom > "$m/Music/two.mp3"
  mkdir -p "$m/Music/Live"; head -c 2621440 /dev/urandom > "$m/Music/Live/three.mp3"
  jpeg "$m/Photos/p1.jpg" 64 48
  jpeg "$m/Photos/p2.jpg" 1280 960
  jpeg "$m/Photos/p3.jpg" 800 600
  echo "not media" > "$m/readme.txt"
  chmod -R a+rwX "$SMB/share"
  id "$SMB_USER" >/dev/null 2>&1 || useradd -M -d /nonexistent -s /usr/sbin/nologin "$SMB_USER"
  printf '%s\n%s\n' "$SMB_PASS" "$SMB_PASS" | smbpasswd -c "$SMB/smb.conf" -s -a "$SMB_USER" >/dev/null
  smbpasswd -c "$SMB/smb.conf" -e "$SMB_USER" >/dev/null

  mkdir -p "$DAV"/{run,logs,var} "$DAV/root/Movies" "$DAV/root/Music"
  head -c 1000000 /dev/urandom > "$DAV/root/Movies/a.mp4"
  head -c 50000 /dev/urandom > "$DAV/root/Music/b.mp3"
  head -c 70000 /dev/urandom > "$DAV/root/Music/c.mp3"
  htpasswd -cbB "$DAV/htpasswd" "$SMB_USER" "$SMB_PASS" 2>/dev/null
  chown -R www-data:www-data "$DAV/var" "$DAV/root"
  chmod 755 "$DAV"; chmod 644 "$DAV/htpasswd"
  sed "s|@DAVROOT@|$DAV|g" "$HERE/.ci/webdav-httpd.conf" > "$DAV/httpd.conf"
  apache2 -t -f "$DAV/httpd.conf" 2>/dev/null
}

wait_port() {
  for i in $(seq 1 100); do
    (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null && return 0
    sleep 0.1
  done
  echo "nothing listens on 127.0.0.1:$1" >&2; return 1
}

start() {
  smbd -D -s "$SMB/smb.conf"
  wait_port 445 && echo "smbd $(cat "$SMB/run/smbd.pid") on 127.0.0.1:445"
  apache2 -f "$DAV/httpd.conf" -k start
  wait_port 8081 && echo "apache $(cat "$DAV/run/httpd.pid") on 127.0.0.1:8081"
}

stop_pid() {   # stop_pid PIDFILE NAME
  [ -s "$1" ] || return 0
  local pid; pid=$(cat "$1")
  if kill -0 "$pid" 2>/dev/null && grep -q "$2" "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid"
    for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "stopped $2 ($pid)"
  fi
  rm -f "$1"
}

stop() {
  # samba-dcerpcd is spawned by smbd and outlives it: it is stopped from its own pid file.
  for d in smbd nmbd samba-dcerpcd; do stop_pid "$SMB/run/$d.pid" $d; done
  stop_pid "$DAV/run/httpd.pid" apache2
}

case "${1:-}" in setup) setup ;; start) start ;; stop) stop ;; *) echo "usage: $0 setup|start|stop" >&2; exit 2 ;; esac
