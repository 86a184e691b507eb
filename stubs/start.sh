#!/bin/bash
# start.sh - starts AKiA with the stand-ins of stubs/ (run stubs/setup.sh once before):
# the javax.smartcardio provider AkisSim from /usr/share/akia/akis-cardsim.jar (on the module
# path as an automatic module, so that it sees the java.smartcardio module), and through Paths
# the PKCS#11 stand-in /usr/lib/libakisp11.so. Both read the card image at $AKIS_CARD_IMAGE
# (default /var/lib/akis/card-image), which the program inherits. Without an X display it runs
# under xvfb-run. The jar is built only when target/akia.jar is missing.
set -e

REPO="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"

if [ ! -f "$REPO/target/akia.jar" ]; then
    (cd "$REPO" && mvn -B -q package -DskipTests)
fi

cmd=(java -Djava.security.properties="$REPO/stubs/cardsim/java.security"
     -Djavax.smartcardio.TerminalFactory.DefaultType=AkisSim
     --module-path /usr/share/akia/akis-cardsim.jar --add-modules ALL-MODULE-PATH
     -jar "$REPO/target/akia.jar")

if [ -z "${DISPLAY:-}" ]; then
    exec xvfb-run -a "${cmd[@]}"
fi
exec "${cmd[@]}"
