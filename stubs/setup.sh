#!/bin/bash
# setup.sh - prepares this machine for AKiA without a card reader, a card or the card maker's
# PKCS#11 library (run as root; can run again):
#   - installs what is missing (SoftHSM2, gcc, the pkcs11.h header, Xvfb, ...);
#   - builds the PKCS#11 stand-in stubs/akisp11.c into /usr/lib/libakisp11.so;
#   - makes the SoftHSM tokens named in the card image template (readers/<n>/token, PINs from
#     readers/<n>/token_pin) and puts a certificate with its private key, a public key and a data
#     object on the first one;
#   - lays the card image from stubs/card-image/ at $AKIS_CARD_IMAGE (default
#     /var/lib/akis/card-image), a fresh copy each run, so PINs and counters are restored;
#   - builds the javax.smartcardio stand-in stubs/cardsim/ into /usr/share/akia/akis-cardsim.jar;
#   - installs src/main/config/akia.conf at /etc/akis/akia.conf and creates /var/log/akis.
set -euo pipefail

REPO="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
TEMPLATE="$REPO/stubs/card-image"
IMAGE="${AKIS_CARD_IMAGE:-/var/lib/akis/card-image}"
HSM=/usr/lib/softhsm/libsofthsm2.so
CERT_LABEL="AKIS Test Sertifika"

if [ "$(id -u)" -ne 0 ]; then
    echo "setup.sh: run as root" >&2
    exit 1
fi
if [ ! -d "$TEMPLATE/readers" ]; then
    echo "setup.sh: no card image template at $TEMPLATE" >&2
    exit 1
fi

# 1. packages
missing=()
for p in softhsm2 gcc libc6-dev libp11-kit-dev xvfb xauth xdotool imagemagick opensc openssl; do
    [ "$(dpkg-query -W -f='${Status}' "$p" 2>/dev/null)" = "install ok installed" ] || missing+=("$p")
done
command -v javac >/dev/null || missing+=(openjdk-17-jdk-headless)
command -v mvn >/dev/null || missing+=(maven)
if [ ${#missing[@]} -gt 0 ]; then
    echo "setup.sh: installing ${missing[*]}"
    apt-get update -qq >/dev/null
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

# 2. the PKCS#11 stand-in (built beside and moved, so a running program keeps its copy)
gcc -shared -fPIC -O2 -I/usr/include/p11-kit-1 -o /usr/lib/libakisp11.so.new "$REPO/stubs/akisp11.c" -ldl
mv -f /usr/lib/libakisp11.so.new /usr/lib/libakisp11.so

# 3. SoftHSM tokens
# prints "slotID serial" for each initialized token with the label $1
token_slots() {
    softhsm2-util --show-slots 2>/dev/null | awk -v want="$1" '
        /^Slot [0-9]+/      { slot = $2 }
        /Serial number:/    { serial = $3 }
        /Label:/            { label = $0; sub(/^ *Label: */, "", label); sub(/ *$/, "", label)
                              if (label == want) print slot, serial }'
}

# true when the token opens with the PIN and, on reader 0's token, holds the certificate, its
# private key, a public key and a data object
token_ready() {
    local out
    out="$(pkcs11-tool --module "$HSM" --token-label "$1" --login --pin "$2" --list-objects 2>/dev/null)" || return 1
    [ "$3" -ne 0 ] && return 0
    grep -q "^Certificate Object" <<<"$out" && grep -q "^Private Key Object" <<<"$out" \
        && grep -q "^Public Key Object" <<<"$out" && grep -q "^Data object" <<<"$out" \
        && grep -q "label: *$CERT_LABEL\$" <<<"$out"
}

put_objects() {
    local label="$1" pin="$2" tmp
    tmp="$(mktemp -d)"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/C=TR/O=AKIS Test/CN=$CERT_LABEL" \
        -keyout "$tmp/key.pem" -out "$tmp/cert.pem" 2>/dev/null
    openssl pkcs8 -topk8 -nocrypt -in "$tmp/key.pem" -outform DER -out "$tmp/key.der"
    openssl pkey -in "$tmp/key.pem" -pubout -outform DER -out "$tmp/pub.der"
    openssl x509 -in "$tmp/cert.pem" -outform DER -out "$tmp/cert.der"
    printf 'AKIS test verisi\n' >"$tmp/data.txt"
    local p11=(pkcs11-tool --module "$HSM" --token-label "$label" --login --pin "$pin")
    "${p11[@]}" --write-object "$tmp/key.der" --type privkey --id 01 --label "$CERT_LABEL" >/dev/null
    "${p11[@]}" --write-object "$tmp/pub.der" --type pubkey --id 01 --label "$CERT_LABEL" >/dev/null
    "${p11[@]}" --write-object "$tmp/cert.der" --type cert --id 01 --label "$CERT_LABEL" >/dev/null
    "${p11[@]}" --write-object "$tmp/data.txt" --type data --label "AKIS Test Veri" \
        --application-label "AKiA" >/dev/null
    rm -rf "$tmp"
}

# readers are numbered 0, 1, ...; the objects go on reader 0's token
for ((n = 0; ; n++)); do
    dir="$TEMPLATE/readers/$n"
    [ -d "$dir" ] || break
    label="$(head -n1 "$dir/token")"
    pin="$(head -n1 "$dir/token_pin")"
    for try in 1 2 3 4 5 6 7 8 9 10; do
        mapfile -t found < <(token_slots "$label")
        # one token with this label, opening with the PIN, its slot ID a non-negative Java int
        # (the program casts slot IDs to int)
        if [ ${#found[@]} -eq 1 ] && [ "${found[0]%% *}" -le 2147483647 ] && token_ready "$label" "$pin" $n; then
            continue 2
        fi
        for f in "${found[@]}"; do
            softhsm2-util --delete-token --serial "${f##* }" >/dev/null
        done
        softhsm2-util --init-token --free --label "$label" --so-pin "$pin" --pin "$pin" >/dev/null
        if [ $n -eq 0 ]; then
            put_objects "$label" "$pin"
        fi
    done
    echo "setup.sh: cannot make the SoftHSM token $label" >&2
    exit 1
done

# 4. the card image, fresh from the template
mkdir -p "$(dirname "$IMAGE")"
rm -rf "$IMAGE"
cp -a "$TEMPLATE" "$IMAGE"

# 5. the javax.smartcardio stand-in
mkdir -p /usr/share/akia
tmp="$(mktemp -d)"
find "$REPO/stubs/cardsim" -name '*.java' -print0 | xargs -0 -r javac -nowarn -encoding UTF-8 -d "$tmp"
jar cf /usr/share/akia/akis-cardsim.jar -C "$tmp" .
rm -rf "$tmp"

# 6. settings and log directory
install -D -m 644 "$REPO/src/main/config/akia.conf" /etc/akis/akia.conf
mkdir -p /var/log/akis

echo "setup.sh: done (card image at $IMAGE)"
