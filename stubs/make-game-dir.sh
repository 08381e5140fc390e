#!/usr/bin/env bash
# Stand-in for the game: lays a game dir in DIR that the launcher can start. manifest.json names the
# version stub-child, which inherits stub-base and runs StubGame, compiled into its version jar.
# Usage: bash stubs/make-game-dir.sh DIR
set -eu
dir=$1
stubs=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
mkdir -p "$dir/versions/stub-child" "$dir/versions/stub-base" \
    "$dir/libraries/stub/lib/1.0" "$dir/libraries/stub/natives/1.0" "$work/classes" "$work/lib" "$work/natives"

javac -d "$work/classes" "$stubs/StubGame.java"
jar cf "$dir/versions/stub-child/stub-child.jar" -C "$work/classes" .
echo "stand-in library" > "$work/lib/stub-lib.txt"
jar cf "$dir/libraries/stub/lib/1.0/lib-1.0.jar" -C "$work/lib" .
echo "stand-in native" > "$work/natives/stub-native.txt"
jar cf "$dir/libraries/stub/natives/1.0/natives-1.0-natives-stub.jar" -C "$work/natives" .

cat > "$dir/manifest.json" <<'JSON'
{"launch": {"versionId": "stub-child"}, "files": []}
JSON
cat > "$dir/versions/stub-child/stub-child.json" <<'JSON'
{"id": "stub-child", "inheritsFrom": "stub-base", "mainClass": "StubGame", "arguments": {"game": ["--launchTarget", "stub"]}}
JSON
cat > "$dir/versions/stub-base/stub-base.json" <<'JSON'
{
  "id": "stub-base",
  "assetIndex": {"id": "stub-assets"},
  "libraries": [
    {"name": "stub:lib:1.0", "downloads": {"artifact": {"path": "stub/lib/1.0/lib-1.0.jar"}}},
    {
      "name": "stub:natives:1.0",
      "natives": {"linux": "natives-stub", "windows": "natives-stub", "osx": "natives-stub"},
      "downloads": {"classifiers": {"natives-stub": {"path": "stub/natives/1.0/natives-1.0-natives-stub.jar"}}}
    }
  ],
  "arguments": {
    "game": [
      "--username", "${auth_player_name}", "--version", "${version_name}",
      "--gameDir", "${game_directory}", "--assetIndex", "${assets_index_name}",
      {"rules": [{"action": "allow", "features": {"is_demo_user": true}}], "value": "--demo"}
    ],
    "jvm": [
      {"rules": [{"action": "allow", "os": {"name": "linux"}}], "value": "-Dstub.os=linux"},
      "-Djava.library.path=${natives_directory}",
      "-cp", "${classpath}"
    ]
  }
}
JSON
