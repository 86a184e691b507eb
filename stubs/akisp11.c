/*
 * akisp11.c - stand-in for the card maker's PKCS#11 library (libakisp11.so).
 *
 * No AKIS card, reader or vendor PKCS#11 library can be had on the test machines. This small
 * module is installed at /usr/lib/libakisp11.so (the path Paths gives PKCS11Factory on Linux).
 * It dlopen()s SoftHSM2's module with RTLD_LOCAL, so the JDK sees only this module's symbols,
 * and hands every call on to SoftHSM through SoftHSM's own function table. Only these calls are
 * its own; they follow the card image (see stubs/card-image and README):
 *   C_GetSlotList   only the slots whose reader is plugged in, in reader order
 *                   (tokenPresent = TRUE: only those with a card inserted);
 *   C_GetSlotInfo   slotDescription = the reader's name followed by NUL bytes, CKF_TOKEN_PRESENT
 *                   only while a card is in the reader;
 *   C_GetTokenInfo, C_OpenSession
 *                   CKR_TOKEN_NOT_PRESENT while the card is pulled;
 *   C_Login         CKU_USER checks the PIN against the card's PKCS#15 PIN (card/3f00/3d00/pin),
 *                   counts pin_tries down on a wrong one and sets it back to pin_max on success,
 *                   then logs SoftHSM in with the token's own PIN (token_pin).
 * A reader stands for the SoftHSM slot whose token label is in readers/<n>/token. The sessions
 * of a reader whose card is out are closed, as a real token's are when it is pulled.
 * Image root: environment variable AKIS_CARD_IMAGE, default /var/lib/akis/card-image.
 *
 * Build: gcc -shared -fPIC -O2 -I/usr/include/p11-kit-1 -o /usr/lib/libakisp11.so akisp11.c -ldl
 */
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <p11-kit/pkcs11.h>

#define SOFTHSM_MODULE "/usr/lib/softhsm/libsofthsm2.so"
#define DEFAULT_IMAGE  "/var/lib/akis/card-image"
#define MAX_READERS    32

static CK_FUNCTION_LIST_PTR hsm;  /* SoftHSM's own table */
static CK_FUNCTION_LIST akis;     /* the copy handed out, with our entries */

/* path of a file of reader n */
static void reader_path(char *buf, size_t len, int n, const char *file)
{
    const char *root = getenv("AKIS_CARD_IMAGE");

    if (root == NULL || *root == '\0')
        root = DEFAULT_IMAGE;
    snprintf(buf, len, "%s/readers/%d/%s", root, n, file);
}

static int reader_has(int n, const char *file)
{
    char path[1024];
    struct stat st;

    reader_path(path, sizeof(path), n, file);
    return stat(path, &st) == 0;
}

/* first line of a reader's file, without the line end; -1 if it cannot be read */
static int reader_read(int n, const char *file, char *buf, size_t len)
{
    char path[1024];
    FILE *f;

    reader_path(path, sizeof(path), n, file);
    f = fopen(path, "r");
    if (f == NULL)
        return -1;
    if (fgets(buf, (int)len, f) == NULL)
        buf[0] = '\0';
    fclose(f);
    buf[strcspn(buf, "\r\n")] = '\0';
    return 0;
}

static void reader_write_number(int n, const char *file, long value)
{
    char path[1024];
    FILE *f;

    reader_path(path, sizeof(path), n, file);
    f = fopen(path, "w");
    if (f == NULL)
        return;
    fprintf(f, "%ld\n", value);
    fclose(f);
}

/* SoftHSM slot whose token label is the one in readers/<n>/token */
static CK_RV reader_slot(int n, CK_SLOT_ID *slot)
{
    char name[64], label[32];
    CK_SLOT_ID ids[64];
    CK_ULONG count = 64, i;
    CK_TOKEN_INFO ti;
    CK_RV rv;

    if (reader_read(n, "token", name, sizeof(name)) != 0)
        return CKR_SLOT_ID_INVALID;
    memset(label, ' ', sizeof(label));
    memcpy(label, name, strlen(name) < sizeof(label) ? strlen(name) : sizeof(label));

    rv = hsm->C_GetSlotList(CK_TRUE, ids, &count);
    if (rv != CKR_OK)
        return rv;
    for (i = 0; i < count; i++) {
        if (hsm->C_GetTokenInfo(ids[i], &ti) == CKR_OK && memcmp(ti.label, label, sizeof(label)) == 0) {
            *slot = ids[i];
            return CKR_OK;
        }
    }
    return CKR_SLOT_ID_INVALID;
}

/* reader that stands for a SoftHSM slot, -1 if none */
static int slot_reader(CK_SLOT_ID slot)
{
    CK_SLOT_ID s;
    int n;

    for (n = 0; n < MAX_READERS && reader_has(n, ""); n++) {
        if (reader_slot(n, &s) == CKR_OK && s == slot)
            return n;
    }
    return -1;
}

/* CKR_OK while reader n is plugged and holds a card; a card that is out loses its sessions */
static CK_RV card_state(int n, CK_SLOT_ID slot)
{
    if (n < 0)
        return CKR_SLOT_ID_INVALID;
    if (reader_has(n, "plugged") && reader_has(n, "inserted"))
        return CKR_OK;
    hsm->C_CloseAllSessions(slot);
    return reader_has(n, "plugged") ? CKR_TOKEN_NOT_PRESENT : CKR_SLOT_ID_INVALID;
}

static CK_RV akis_GetSlotList(CK_BBOOL tokenPresent, CK_SLOT_ID_PTR pSlotList, CK_ULONG_PTR pulCount)
{
    CK_SLOT_ID ids[MAX_READERS], s;
    CK_ULONG count = 0;
    CK_RV rv;
    int n;

    if (pulCount == NULL)
        return CKR_ARGUMENTS_BAD;
    for (n = 0; n < MAX_READERS && reader_has(n, ""); n++) {
        rv = reader_slot(n, &s);
        if (rv == CKR_CRYPTOKI_NOT_INITIALIZED)
            return rv;
        if (rv != CKR_OK)
            continue;
        rv = card_state(n, s);
        if (rv == CKR_OK || (rv == CKR_TOKEN_NOT_PRESENT && !tokenPresent))
            ids[count++] = s;
    }
    if (pSlotList != NULL) {
        if (*pulCount < count) {
            *pulCount = count;
            return CKR_BUFFER_TOO_SMALL;
        }
        memcpy(pSlotList, ids, count * sizeof(CK_SLOT_ID));
    }
    *pulCount = count;
    return CKR_OK;
}

static CK_RV akis_GetSlotInfo(CK_SLOT_ID slotID, CK_SLOT_INFO_PTR pInfo)
{
    char name[sizeof(pInfo->slotDescription) + 1];
    int n = slot_reader(slotID);
    CK_RV state = card_state(n, slotID), rv;

    if (state == CKR_SLOT_ID_INVALID)
        return state;
    rv = hsm->C_GetSlotInfo(slotID, pInfo);
    if (rv != CKR_OK)
        return rv;
    /* CardReader.getSlotDescription cuts at the first NUL */
    memset(pInfo->slotDescription, 0, sizeof(pInfo->slotDescription));
    if (reader_read(n, "name", name, sizeof(name)) == 0)
        memcpy(pInfo->slotDescription, name, strlen(name));
    pInfo->flags = CKF_REMOVABLE_DEVICE | CKF_HW_SLOT;
    if (state == CKR_OK)
        pInfo->flags |= CKF_TOKEN_PRESENT;
    return CKR_OK;
}

static CK_RV akis_GetTokenInfo(CK_SLOT_ID slotID, CK_TOKEN_INFO_PTR pInfo)
{
    CK_RV rv = card_state(slot_reader(slotID), slotID);

    if (rv != CKR_OK)
        return rv;
    return hsm->C_GetTokenInfo(slotID, pInfo);
}

static CK_RV akis_OpenSession(CK_SLOT_ID slotID, CK_FLAGS flags, CK_VOID_PTR pApplication,
                              CK_NOTIFY Notify, CK_SESSION_HANDLE_PTR phSession)
{
    CK_RV rv = card_state(slot_reader(slotID), slotID);

    if (rv != CKR_OK)
        return rv;
    return hsm->C_OpenSession(slotID, flags, pApplication, Notify, phSession);
}

static CK_RV akis_Login(CK_SESSION_HANDLE hSession, CK_USER_TYPE userType, CK_UTF8CHAR_PTR pPin, CK_ULONG ulPinLen)
{
    char pin[256], tries_s[32], max_s[32], token_pin[256];
    CK_SESSION_INFO si;
    long tries;
    int n;
    CK_RV rv;

    if (userType != CKU_USER)
        return hsm->C_Login(hSession, userType, pPin, ulPinLen);

    rv = hsm->C_GetSessionInfo(hSession, &si);
    if (rv != CKR_OK)
        return rv;
    n = slot_reader(si.slotID);
    if (card_state(n, si.slotID) != CKR_OK)
        return CKR_DEVICE_REMOVED;
    if (pPin == NULL && ulPinLen != 0)
        return CKR_ARGUMENTS_BAD;
    if (reader_read(n, "card/3f00/3d00/pin", pin, sizeof(pin)) != 0
            || reader_read(n, "card/3f00/3d00/pin_tries", tries_s, sizeof(tries_s)) != 0
            || reader_read(n, "card/3f00/3d00/pin_max", max_s, sizeof(max_s)) != 0
            || reader_read(n, "token_pin", token_pin, sizeof(token_pin)) != 0)
        return CKR_DEVICE_ERROR;

    tries = atol(tries_s);
    if (tries <= 0)
        return CKR_PIN_LOCKED;
    if (ulPinLen != strlen(pin) || memcmp(pPin, pin, ulPinLen) != 0) {
        tries--;
        reader_write_number(n, "card/3f00/3d00/pin_tries", tries);
        return tries > 0 ? CKR_PIN_INCORRECT : CKR_PIN_LOCKED;
    }
    if (tries != atol(max_s))
        reader_write_number(n, "card/3f00/3d00/pin_tries", atol(max_s));
    return hsm->C_Login(hSession, CKU_USER, (CK_UTF8CHAR_PTR)token_pin, strlen(token_pin));
}

CK_RV C_GetFunctionList(CK_FUNCTION_LIST_PTR_PTR ppFunctionList)
{
    CK_RV (*get_list)(CK_FUNCTION_LIST_PTR_PTR);
    void *lib;
    CK_RV rv;

    if (ppFunctionList == NULL)
        return CKR_ARGUMENTS_BAD;
    if (hsm == NULL) {
        lib = dlopen(SOFTHSM_MODULE, RTLD_NOW | RTLD_LOCAL);
        if (lib == NULL)
            return CKR_GENERAL_ERROR;
        get_list = (CK_RV (*)(CK_FUNCTION_LIST_PTR_PTR))dlsym(lib, "C_GetFunctionList");
        if (get_list == NULL)
            return CKR_GENERAL_ERROR;
        rv = get_list(&hsm);
        if (rv != CKR_OK)
            return rv;
        akis = *hsm;
        akis.C_GetSlotList = akis_GetSlotList;
        akis.C_GetSlotInfo = akis_GetSlotInfo;
        akis.C_GetTokenInfo = akis_GetTokenInfo;
        akis.C_OpenSession = akis_OpenSession;
        akis.C_Login = akis_Login;
    }
    *ppFunctionList = &akis;
    return CKR_OK;
}
