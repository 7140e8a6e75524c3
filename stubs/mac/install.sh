#!/bin/sh
# Installs the stand-in for a Mac (stubs/mac/macstand.py) on this Linux machine, as root: one small
# entry point per Mac tool at the path the wizard runs it from, /Library linked to the stand-in's
# state folder ($MACSTAND_STATE, default /var/lib/macstand), and a fresh Mac state. A file that is
# already there and is not one of ours (no "# macstand:" line) is left alone and reported.
# Usage: sh stubs/mac/install.sh [--uninstall]
set -e
MARK='# macstand: stand-in for a Mac, installed by stubs/mac/install.sh'
LIB=/usr/local/lib/macstand
STATE=${MACSTAND_STATE:-/var/lib/macstand}
AIRPORT=/System/Library/PrivateFrameworks/Apple80211.framework/Versions/A/Resources/airport
TOOLS="networksetup:/usr/sbin/networksetup
networksetup:/System/Library/CoreServices/RemoteManagement/ARDAgent.app/Contents/Support/networksetup-panther
airport:$AIRPORT
ifconfig:/usr/local/sbin/ifconfig
ipconfig:/usr/sbin/ipconfig
ioreg:/usr/sbin/ioreg
system_profiler:/usr/sbin/system_profiler
scutil:/usr/sbin/scutil
softwareupdate:/usr/sbin/softwareupdate
md5:/sbin/md5
profiles:/usr/bin/profiles
security:/usr/bin/security
certtool:/usr/bin/certtool
plutil:/usr/bin/plutil
defaults:/usr/bin/defaults
open:/usr/bin/open
osascript:/usr/bin/osascript
sw_vers:/usr/bin/sw_vers
sudo:/usr/bin/sudo
su:/usr/local/bin/su
macstand:/usr/local/bin/macstand
zip2tar:/usr/local/bin/gzip"

ours() { [ -f "$1" ] && grep -q "^$MARK" "$1"; }

if [ "$1" = --uninstall ]; then
  echo "$TOOLS" | while IFS=: read -r tool path; do ours "$path" && rm -f "$path"; done
  [ -L /Library ] && [ "$(readlink /Library)" = "$STATE/Library" ] && rm /Library
  rm -rf "$LIB" /System/Library/PrivateFrameworks/Apple80211.framework
  exit 0
fi

mkdir -p "$LIB" "$STATE/Library" "$HOME/Desktop" "$HOME/Library/Preferences/ByHost" "$HOME/Library/Keychains"
cp "$(dirname "$0")/macstand.py" "$LIB/macstand.py"
echo "$TOOLS" | while IFS=: read -r tool path; do
  if [ -e "$path" ] && ! ours "$path"; then echo "skipped (not ours): $path"; continue; fi
  mkdir -p "$(dirname "$path")"
  if [ "$tool" = zip2tar ]; then
    # GNU tar unpacks -z through "gzip -d"; the Mac's tar also reads zips, so a zip handed to tar
    # is turned into a tar stream here. Every other use goes to this machine's gzip.
    printf '#!/bin/sh\n%s\nif [ "$1" = -d ] && tr "\\000" " " < /proc/$PPID/cmdline 2>/dev/null | grep -q -- "-xzf .*\\.zip "; then\n  exec /usr/bin/python3 %s zip2tar\nfi\nexec /bin/gzip "$@"\n' \
      "$MARK" "$LIB/macstand.py" > "$path"
  else
    printf '#!/bin/sh\n%s\nMACSTAND_STATE=${MACSTAND_STATE:-%s} exec /usr/bin/python3 %s %s "$@"\n' \
      "$MARK" "$STATE" "$LIB/macstand.py" "$tool" > "$path"
  fi
  chmod 755 "$path"
done
ln -sfn A /System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current
ln -sfn Versions/Current/Resources /System/Library/PrivateFrameworks/Apple80211.framework/Resources
if [ -e /Library ] && [ "$(readlink /Library)" != "$STATE/Library" ]; then
  echo "skipped (not ours): /Library"
else
  ln -sfn "$STATE/Library" /Library
fi
MACSTAND_STATE=$STATE /usr/bin/python3 "$LIB/macstand.py" macstand reset
echo "Mac stand-in installed; state in $STATE"
