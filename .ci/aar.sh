# Unpacks the classes of each AAR in $1 into the class folder $2.
set -e
mkdir -p "$1" "$2"
in=$(cd "$1" && pwd)
out=$(cd "$2" && pwd)
for aar in "$in"/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  (cd "$tmp" && jar xf "$aar" classes.jar && cd "$out" && jar xf "$tmp/classes.jar")
  rm -rf "$tmp"
done
