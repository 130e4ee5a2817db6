/*
 * Stand-in for the native library "chessii", the chess engine and renderer, which is not in this
 * source. It plays no chess. It implements only the JNI functions that the app calls: it keeps
 * the player names and settings and saves them to the session file, draws a plain board with the
 * two players' names through the app's bitmap, font and text services, asks for the app's dialogs
 * from keys and commands, and writes each command, key and pointer event that it receives as one
 * line to chessii.log beside the session file.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Integer parameter ids, as AnimationThread's EJniInteger constants */
enum { ParamLegalMoves, ParamMoveNotation, ParamStartNewGame, ParamOwnerColour, ParamOpposition,
       ParamMoveNowRequired, ParamCount };
#define NAME_COUNT 8

/* Bitmap and string ids, as AnimationThread's EMbm and R_STR constants */
#define BITMAP_COUNT 59
#define BMP_BACKGROUND 10
#define BMP_BOARD_SQUARE 16
#define STR_CROSS_PROMO_HEADER 1
#define STR_CROSS_PROMO_FOOTER 2
#define STR_CROSS_PROMO_APP_1 3
#define CROSS_PROMO_APPS 9
#define STR_NAME_HUMAN 31
#define STR_LOSE_MSG 47

/* Display types */
#define DISPLAY_BOARD 1
#define DISPLAY_CROSS_PROMO 5

/* Key and pointer event types, as AnimationThread's KKeyEvent and KPointerEvent constants */
#define KEY_EVENT_KEY 0
#define POINTER_EVENT_UP 1

/* Android key codes */
#define KEYCODE_C 31
#define KEYCODE_N 42
#define KEYCODE_P 44
#define KEYCODE_R 46
#define KEYCODE_U 49
#define KEYCODE_V 50

/* Dialog ids of fromJNIDisplayDialog */
#define DIALOG_RESIGN 0
#define DIALOG_GAME_OVER 1
#define DIALOG_RESUME 2
#define DIALOG_VERSION 3
#define DIALOG_NEXT_GAME 4
#define DIALOG_PROMOTE_PAWN 5

/* Commands */
#define CMD_BACK 0
#define CMD_RESIGN_CONFIRMED 4
#define CMD_MOVE_NOW 11
#define CMD_LEGAL_MOVES_OFF 14
#define CMD_LEGAL_MOVES_ON 15
#define CMD_NOTATION_FIRST 17
#define CMD_NOTATION_LAST 20

/* Game result flags */
#define WHITE_WIN 0x0200
#define BLACK_WIN 0x0400

#define FONT_SIZE 18
#define TEXT_COLOUR 0xffffff      /* given to fromJNIDrawText as 0xBBGGRR */
#define LIGHT_SQUARE 0xfff0d9b5

/* Shared by the UI thread's calls and the render thread's; recursive, since fromJNILoadBitmap
 * calls back into JNISetBitmapInfo. */
static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;

static struct {
    char *names[NAME_COUNT];
    int params[ParamCount];
    int display;
    int font;
    int line_height;
    int width, height;
    int promo_top;
    int dirty;
    struct { jint *pixels; int width, height; } bitmaps[BITMAP_COUNT];
    char session_file[4096];
    char trace_file[4096];
} engine = { .font = -1 };

static void trace(const char *format, ...)
{
    FILE *f;
    va_list args;
    if (!engine.trace_file[0] || !(f = fopen(engine.trace_file, "a"))) {
        return;
    }
    va_start(args, format);
    vfprintf(f, format, args);
    va_end(args);
    fputc('\n', f);
    fclose(f);
}

static jmethodID method(JNIEnv *env, jobject thiz, const char *name, const char *signature)
{
    jclass c = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, c, name, signature);
    (*env)->DeleteLocalRef(env, c);
    return m;
}

static int call_int(JNIEnv *env, jobject thiz, const char *name, const char *signature, ...)
{
    va_list args;
    jint result;
    va_start(args, signature);
    result = (*env)->CallIntMethodV(env, thiz, method(env, thiz, name, signature), args);
    va_end(args);
    return result;
}

static void call_void(JNIEnv *env, jobject thiz, const char *name, const char *signature, ...)
{
    va_list args;
    va_start(args, signature);
    (*env)->CallVoidMethodV(env, thiz, method(env, thiz, name, signature), args);
    va_end(args);
}

static char *copy_string(JNIEnv *env, jstring s)
{
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static char *load_string(JNIEnv *env, jobject thiz, int id)
{
    jstring s = (*env)->CallObjectMethod(env, thiz,
            method(env, thiz, "fromJNILoadString", "(I)Ljava/lang/String;"), id);
    char *text = copy_string(env, s);
    (*env)->DeleteLocalRef(env, s);
    return text;
}

static void set_name(int index, char *name)
{
    free(engine.names[index]);
    engine.names[index] = name;
}

static jcharArray chars_of(JNIEnv *env, const char *utf, jsize *length)
{
    jstring s = (*env)->NewStringUTF(env, utf);
    jsize n = (*env)->GetStringLength(env, s);
    jcharArray chars = (*env)->NewCharArray(env, n);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    (*env)->SetCharArrayRegion(env, chars, 0, n, c);
    (*env)->ReleaseStringChars(env, s, c);
    (*env)->DeleteLocalRef(env, s);
    *length = n;
    return chars;
}

/* One line of text, centred, cut to the width, with its top at y and clipped to its line. */
static void draw_text(JNIEnv *env, jobject thiz, const char *utf, int y)
{
    jsize length;
    jcharArray chars = chars_of(env, utf, &length);
    int count = call_int(env, thiz, "fromJNITextCount", "(I[CII)I", engine.font, chars, length,
            engine.width);
    int width = call_int(env, thiz, "fromJNITextWidth", "(I[CI)I", engine.font, chars, count);
    int top = y < 0 ? 0 : y;
    int bottom = y + engine.line_height > engine.height ? engine.height : y + engine.line_height;
    jint params[10] = { engine.font, count, TEXT_COLOUR, 0, (engine.width - width) / 2, y,
                        0, top, engine.width, bottom };
    if (bottom > top) {
        jintArray p = (*env)->NewIntArray(env, 10);
        (*env)->SetIntArrayRegion(env, p, 0, 10, params);
        call_void(env, thiz, "fromJNIDrawText", "([C[I)V", chars, p);
        (*env)->DeleteLocalRef(env, p);
    }
    (*env)->DeleteLocalRef(env, chars);
}

static void fill_tiled(jint *pixels, int which, int left, int top, int right, int bottom)
{
    int x, y;
    int w = engine.bitmaps[which].width, h = engine.bitmaps[which].height;
    if (!engine.bitmaps[which].pixels) {
        return;
    }
    for (y = top; y < bottom; y++) {
        for (x = left; x < right; x++) {
            pixels[y * engine.width + x] = engine.bitmaps[which].pixels[(y % h) * w + x % w];
        }
    }
}

static void fill_scaled(jint *pixels, int which, int left, int top, int size)
{
    int x, y;
    int w = engine.bitmaps[which].width, h = engine.bitmaps[which].height;
    if (!engine.bitmaps[which].pixels) {
        return;
    }
    for (y = 0; y < size; y++) {
        for (x = 0; x < size; x++) {
            pixels[(top + y) * engine.width + left + x] =
                    engine.bitmaps[which].pixels[(y * h / size) * w + x * w / size];
        }
    }
}

static void fill_colour(jint *pixels, jint colour, int left, int top, int size)
{
    int x, y;
    for (y = top; y < top + size; y++) {
        for (x = left; x < left + size; x++) {
            pixels[y * engine.width + x] = colour;
        }
    }
}

/* Draws the whole screen into the pixel array of this call. */
static void draw(JNIEnv *env, jobject thiz, jintArray aPixels)
{
    jint *pixels;
    int line = engine.line_height, square, left, top, row, col, i;
    if (!aPixels || engine.width <= 0 || engine.height <= 0
            || (*env)->GetArrayLength(env, aPixels) < engine.width * engine.height) {
        return;
    }
    square = (engine.width < engine.height - 2 * line ? engine.width : engine.height - 2 * line) / 8;
    left = (engine.width - 8 * square) / 2;
    top = (engine.height - 8 * square) / 2;

    pixels = (*env)->GetIntArrayElements(env, aPixels, NULL);
    fill_tiled(pixels, BMP_BACKGROUND, 0, 0, engine.width, engine.height);
    if (engine.display == DISPLAY_BOARD && square > 0) {
        for (row = 0; row < 8; row++) {
            for (col = 0; col < 8; col++) {
                if ((row + col) % 2) {
                    fill_scaled(pixels, BMP_BOARD_SQUARE, left + col * square, top + row * square, square);
                } else {
                    fill_colour(pixels, LIGHT_SQUARE, left + col * square, top + row * square, square);
                }
            }
        }
    }
    /* The text is drawn by the app into the same array, so the pixels are given back first */
    (*env)->ReleaseIntArrayElements(env, aPixels, pixels, 0);

    if (engine.font >= 0 && engine.display == DISPLAY_BOARD) {
        draw_text(env, thiz, engine.names[engine.params[ParamOpposition]], top - line);
        draw_text(env, thiz, engine.names[0], top + 8 * square);
    } else if (engine.font >= 0 && engine.display == DISPLAY_CROSS_PROMO) {
        /* The header, the apps 1 to 9 on lines 1 to 9, then the footer */
        engine.promo_top = (engine.height - (CROSS_PROMO_APPS + 2) * line) / 2;
        for (i = 0; i < CROSS_PROMO_APPS + 2; i++) {
            int id = i == 0 ? STR_CROSS_PROMO_HEADER
                    : i <= CROSS_PROMO_APPS ? STR_CROSS_PROMO_APP_1 + i - 1 : STR_CROSS_PROMO_FOOTER;
            char *text = load_string(env, thiz, id);
            draw_text(env, thiz, text, engine.promo_top + i * line);
            free(text);
        }
    }
    engine.dirty = 0;
}

static void show_dialog(JNIEnv *env, jobject thiz, int which, int param)
{
    call_void(env, thiz, "fromJNIDisplayDialog", "(II)V", which, param);
}

static void save_session(void)
{
    int i;
    FILE *f = fopen(engine.session_file, "w");
    if (!f) {
        return;
    }
    fprintf(f, "%d %d\n", engine.params[ParamLegalMoves], engine.params[ParamMoveNotation]);
    for (i = 0; i < NAME_COUNT; i++) {
        fprintf(f, "%zu %s\n", strlen(engine.names[i]), engine.names[i]);
    }
    fclose(f);
}

/* Reads back what save_session wrote; a name that cannot be read keeps its default. */
static void load_session(void)
{
    int i;
    size_t length;
    FILE *f = fopen(engine.session_file, "r");
    if (!f) {
        return;
    }
    if (fscanf(f, "%d %d\n", &engine.params[ParamLegalMoves], &engine.params[ParamMoveNotation]) == 2) {
        for (i = 0; i < NAME_COUNT && fscanf(f, "%zu ", &length) == 1; i++) {
            char *name = calloc(length + 1, 1);
            if (fread(name, 1, length, f) != length) {
                free(name);
                break;
            }
            set_name(i, name);
        }
    }
    fclose(f);
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNIConstruct(JNIEnv *env,
        jobject thiz, jstring aServerFile, jstring aSessionFile)
{
    int i;
    char *session = copy_string(env, aSessionFile);
    char *slash = strrchr(session, '/');
    pthread_mutex_lock(&lock);
    snprintf(engine.session_file, sizeof engine.session_file, "%s", session);
    snprintf(engine.trace_file, sizeof engine.trace_file, "%.*schessii.log",
            slash ? (int)(slash + 1 - session) : 0, session);
    free(session);

    memset(engine.params, 0, sizeof engine.params);
    engine.params[ParamLegalMoves] = 1;
    engine.params[ParamMoveNotation] = 1;
    engine.params[ParamOpposition] = 1;
    engine.display = DISPLAY_BOARD;
    for (i = 0; i < NAME_COUNT; i++) {
        set_name(i, load_string(env, thiz, STR_NAME_HUMAN + i));
    }
    load_session();

    call_void(env, thiz, "fromJNILoadBitmap", "(I)V", BMP_BACKGROUND);
    call_void(env, thiz, "fromJNILoadBitmap", "(I)V", BMP_BOARD_SQUARE);
    engine.font = call_int(env, thiz, "fromJNILoadFont", "(III)I", FONT_SIZE, 1, 0);
    engine.line_height = engine.font < 0 ? 0 : call_int(env, thiz, "fromJNIFontHeight", "(I)I", engine.font);
    engine.dirty = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNIDestroy(JNIEnv *env, jobject thiz)
{
    int i;
    pthread_mutex_lock(&lock);
    save_session();
    if (engine.font >= 0) {
        call_void(env, thiz, "fromJNIDeleteFont", "(I)V", engine.font);
        engine.font = -1;
    }
    for (i = 0; i < BITMAP_COUNT; i++) {
        free(engine.bitmaps[i].pixels);
        engine.bitmaps[i].pixels = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNISetBitmapInfo(JNIEnv *env,
        jobject thiz, jint aWhichBitmap, jintArray aPixels, jint aWidth, jint aHeight)
{
    pthread_mutex_lock(&lock);
    if (aWhichBitmap > 0 && aWhichBitmap < BITMAP_COUNT && aWidth > 0 && aHeight > 0) {
        free(engine.bitmaps[aWhichBitmap].pixels);
        engine.bitmaps[aWhichBitmap].pixels = malloc(sizeof(jint) * aWidth * aHeight);
        engine.bitmaps[aWhichBitmap].width = aWidth;
        engine.bitmaps[aWhichBitmap].height = aHeight;
        (*env)->GetIntArrayRegion(env, aPixels, 0, aWidth * aHeight, engine.bitmaps[aWhichBitmap].pixels);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNIViewResize(JNIEnv *env,
        jobject thiz, jintArray aPixels, jint aWidth, jint aHeight)
{
    pthread_mutex_lock(&lock);
    engine.width = aWidth;
    engine.height = aHeight;
    draw(env, thiz, aPixels);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNIRunActiveObjects(JNIEnv *env,
        jobject thiz, jintArray aPixels)
{
    pthread_mutex_lock(&lock);
    if (engine.dirty) {
        draw(env, thiz, aPixels);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNITimeElapsed(JNIEnv *env,
        jobject thiz, jintArray aPixels, jint aElapsedTime)
{
    /* Nothing here moves with time */
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNIKeyPress(JNIEnv *env,
        jobject thiz, jintArray aPixels, jint aKeyEventType, jint aKeyCode)
{
    pthread_mutex_lock(&lock);
    trace("key %d %d", aKeyEventType, aKeyCode);
    if (aKeyEventType == KEY_EVENT_KEY) {
        switch (aKeyCode) {
        case KEYCODE_N: show_dialog(env, thiz, DIALOG_NEXT_GAME, 0); break;
        case KEYCODE_R: show_dialog(env, thiz, DIALOG_RESIGN, 0); break;
        case KEYCODE_U: show_dialog(env, thiz, DIALOG_RESUME, 0); break;
        case KEYCODE_P: show_dialog(env, thiz, DIALOG_PROMOTE_PAWN, 0); break;
        case KEYCODE_V: show_dialog(env, thiz, DIALOG_VERSION, 0); break;
        case KEYCODE_C:
            engine.display = DISPLAY_CROSS_PROMO;
            engine.dirty = 1;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNIPointerEvent(JNIEnv *env,
        jobject thiz, jintArray aPixels, jint aEventType, jint aX, jint aY)
{
    int line;
    pthread_mutex_lock(&lock);
    trace("pointer %d %d %d", aEventType, aX, aY);
    if (engine.display == DISPLAY_CROSS_PROMO && aEventType == POINTER_EVENT_UP
            && engine.line_height > 0 && aY >= engine.promo_top) {
        line = (aY - engine.promo_top) / engine.line_height;
        if (line >= 1 && line <= CROSS_PROMO_APPS) {
            call_void(env, thiz, "fromJNIDisplayMarketPlace", "(I)V", line);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNIAppCommand(JNIEnv *env,
        jobject thiz, jintArray aPixels, jint aAppCommand)
{
    pthread_mutex_lock(&lock);
    trace("command %d", aAppCommand);
    if (aAppCommand == CMD_BACK && engine.display == DISPLAY_CROSS_PROMO) {
        engine.display = DISPLAY_BOARD;
        engine.dirty = 1;
    } else if (aAppCommand == CMD_RESIGN_CONFIRMED) {
        /* The player resigned: the other side wins */
        char *text = load_string(env, thiz, STR_LOSE_MSG);
        jsize length;
        jcharArray chars = chars_of(env, text, &length);
        call_void(env, thiz, "fromJNIDialogMessage", "([CI)V", chars, length);
        (*env)->DeleteLocalRef(env, chars);
        free(text);
        engine.params[ParamMoveNowRequired] = 0;
        show_dialog(env, thiz, DIALOG_GAME_OVER,
                engine.params[ParamOwnerColour] == 0 ? BLACK_WIN : WHITE_WIN);
    } else if (aAppCommand == CMD_MOVE_NOW) {
        engine.params[ParamMoveNowRequired] = 0;
    } else if (aAppCommand == CMD_LEGAL_MOVES_OFF || aAppCommand == CMD_LEGAL_MOVES_ON) {
        engine.params[ParamLegalMoves] = aAppCommand - CMD_LEGAL_MOVES_OFF;
    } else if (aAppCommand >= CMD_NOTATION_FIRST && aAppCommand <= CMD_NOTATION_LAST) {
        engine.params[ParamMoveNotation] = aAppCommand - CMD_NOTATION_FIRST;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_bradelia_chessii_AnimationThread_JNIIsCmdAvailable(JNIEnv *env,
        jobject thiz, jint aAppCommand)
{
    jint available;
    pthread_mutex_lock(&lock);
    available = aAppCommand == CMD_BACK && engine.display == DISPLAY_CROSS_PROMO;
    pthread_mutex_unlock(&lock);
    return available;
}

JNIEXPORT jint JNICALL Java_com_bradelia_chessii_AnimationThread_JNIGetCurrentDisplayType(JNIEnv *env,
        jobject thiz)
{
    jint display;
    pthread_mutex_lock(&lock);
    display = engine.display;
    pthread_mutex_unlock(&lock);
    return display;
}

JNIEXPORT jint JNICALL Java_com_bradelia_chessii_AnimationThread_JNIGetIntegerParam(JNIEnv *env,
        jobject thiz, jint aWhichParam)
{
    jint value = 0;
    pthread_mutex_lock(&lock);
    if (aWhichParam >= 0 && aWhichParam < ParamCount) {
        value = engine.params[aWhichParam];
    }
    pthread_mutex_unlock(&lock);
    return value;
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNISetIntegerParam2(JNIEnv *env,
        jobject thiz, jint aWhichParam, jint aValue1, jint aValue2)
{
    pthread_mutex_lock(&lock);
    if (aWhichParam == ParamStartNewGame) {
        /* A new game: when the player took the second colour the engine's side moves first */
        engine.params[ParamOwnerColour] = aValue1;
        engine.params[ParamOpposition] = aValue2;
        engine.params[ParamMoveNowRequired] = aValue1 == 1;
        engine.dirty = 1;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_bradelia_chessii_AnimationThread_JNIGetStringParam(JNIEnv *env,
        jobject thiz, jint aWhichParam)
{
    jstring value = NULL;
    pthread_mutex_lock(&lock);
    if (aWhichParam >= 0 && aWhichParam < NAME_COUNT && engine.names[aWhichParam]) {
        value = (*env)->NewStringUTF(env, engine.names[aWhichParam]);
    }
    pthread_mutex_unlock(&lock);
    return value;
}

JNIEXPORT void JNICALL Java_com_bradelia_chessii_AnimationThread_JNISetStringParam(JNIEnv *env,
        jobject thiz, jint aWhichParam, jstring aValue)
{
    pthread_mutex_lock(&lock);
    if (aWhichParam >= 0 && aWhichParam < NAME_COUNT) {
        set_name(aWhichParam, copy_string(env, aValue));
        engine.dirty = 1;
    }
    pthread_mutex_unlock(&lock);
}
