/*
 * engine.c - native audio engine of the voice changer (libengine.so).
 *
 * Offline renders (file in, 16-bit 44100 Hz stereo WAV out) run through libsox,
 * MP3 encoding through libmp3lame. The players are clocks only (see below).
 */
#include <jni.h>
#include <sox.h>
#include <lame/lame.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <time.h>
#include <fcntl.h>
#include <unistd.h>

#define OUT_RATE 44100
#define OUT_CH 2
#define MAX_CH 8
#define JNAME(cls, name) Java_com_dorsalia_##cls##_##name
#define FN(type, cls, name) JNIEXPORT type JNICALL JNAME(cls, name)
#define VCA voiceeffects_VoiceChangerActivity
#define SPI voiceeffects_SuperpowerInstance

/* ---------------------------------------------------------------- helpers */

static char *jstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (!s || !(c = (*env)->GetStringUTFChars(env, s, NULL)))
        return NULL;
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* Number held by element i of a Java String[]; NAN when missing or not a number. */
static double jnum(JNIEnv *env, jobjectArray a, jsize i)
{
    jstring s;
    char *c, *end;
    double v = NAN;
    if (!a || i >= (*env)->GetArrayLength(env, a))
        return NAN;
    s = (*env)->GetObjectArrayElement(env, a, i);
    if ((c = jstr(env, s))) {
        v = strtod(c, &end);
        if (end == c)
            v = NAN;
        free(c);
    }
    if (s)
        (*env)->DeleteLocalRef(env, s);
    return v;
}

static double now_ms(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1e3 + t.tv_nsec / 1e6;
}

/* ------------------------------------------------------------ libsox core */

static pthread_mutex_t sox_lock = PTHREAD_MUTEX_INITIALIZER; /* one libsox job at a time */
static pthread_once_t sox_once = PTHREAD_ONCE_INIT;
static int sox_ok;
static volatile double progress; /* shared by every getProgress() */

static void sox_msg(unsigned level, const char *file, const char *fmt, va_list ap)
{
    if (level > sox_get_globals()->verbosity) /* libsox leaves the filtering to us */
        return;
    fputs("engine: ", stderr);
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
}

static void sox_start(void)
{
    sox_ok = sox_init() == SOX_SUCCESS; /* exactly once per process */
    if (sox_ok) {
        sox_get_globals()->verbosity = 1;
        sox_get_globals()->output_message_handler = sox_msg;
    } else {
        fputs("engine: sox_init failed\n", stderr);
    }
}

static int sox_ready(void)
{
    pthread_once(&sox_once, sox_start);
    return sox_ok;
}

/* Opens a file (path) or memory (buf/len); auto-detects, then tries mp3. Lock held. */
static sox_format_t *open_in(const char *path, void *buf, size_t len)
{
    sox_globals_t *g = sox_get_globals();
    unsigned v = g->verbosity;
    sox_format_t *f;
    g->verbosity = 0; /* the first try may fail quietly */
    f = path ? sox_open_read(path, NULL, NULL, NULL) : sox_open_mem_read(buf, len, NULL, NULL, NULL);
    g->verbosity = v;
    if (!f && (!path || access(path, R_OK) == 0))
        f = path ? sox_open_read(path, NULL, NULL, "mp3") : sox_open_mem_read(buf, len, NULL, NULL, "mp3");
    return f;
}

static int known_len(sox_uint64_t n)
{
    return n != 0 && n != SOX_UNKNOWN_LEN && n != SOX_IGNORE_LENGTH;
}

typedef struct {
    sox_sample_t *buf; /* 44100 Hz stereo */
    size_t frames;
} loop_t;

typedef struct {
    loop_t *loop;
    uint64_t a, b; /* output frames [a, b) */
} seg_t;

/* One render: input, output (NULL: collect samples into buf) and custom effect state. */
typedef struct {
    sox_format_t *in, *out;
    double total, done;           /* input samples expected / read */
    int vmode;                    /* varispeed: 0 slow-fast, 1 running down, 2 rising */
    double vfrac, vpos;           /* varispeed: position between frames, input frames used */
    sox_sample_t vprev[MAX_CH], vcur[MAX_CH];
    double wbase, wrate, wq, wn;  /* wah: lowest cutoff Hz, sweep Hz, Q, frames done */
    double ws1[MAX_CH], ws2[MAX_CH];
    seg_t *seg;                   /* timeline mix */
    int nseg;
    uint64_t mixpos;              /* samples mixed so far */
    sox_sample_t *buf;            /* collected samples */
    size_t n, cap;
} job_t;

#define JOB(e) (*(job_t **)(e)->priv)

static sox_sample_t clip(double v)
{
    return v > SOX_SAMPLE_MAX ? SOX_SAMPLE_MAX : v < SOX_SAMPLE_MIN ? SOX_SAMPLE_MIN : (sox_sample_t)v;
}

/* Source: reads the input and counts progress. */
static int src_drain(sox_effect_t *e, sox_sample_t *obuf, size_t *osamp)
{
    job_t *j = JOB(e);
    size_t n = *osamp - *osamp % e->out_signal.channels;
    n = n ? sox_read(j->in, obuf, n) : 0;
    j->done += n;
    if (j->out && j->total > 0)
        progress = fmin(j->done / j->total, 0.99);
    *osamp = n;
    return n ? SOX_SUCCESS : SOX_EOF;
}

/* Speed factor of the varispeed effect at input frame pos. */
static double vs_speed(job_t *j, double rate, double frames)
{
    double x = frames > 0 ? fmin(j->vpos / frames, 1) : fmin(j->vpos / (10 * rate), 1);
    switch (j->vmode) {
    case 1: return 1 - 0.5 * x; /* battery running down: slower and lower */
    case 2: return 1 + 0.8 * x; /* shrinking: faster and higher */
    default: return 1 + 0.45 * tanh(4 * sin(2 * M_PI * j->vpos / rate / 4)); /* 2 s slow, 2 s fast */
    }
}

/* Varispeed: tape-like speed change over time, linear interpolation between frames. */
static int vs_flow(sox_effect_t *e, const sox_sample_t *ib, sox_sample_t *ob, size_t *isamp, size_t *osamp)
{
    job_t *j = JOB(e);
    size_t ch = e->in_signal.channels, ni = *isamp / ch, no = *osamp / ch, i = 0, o = 0, c;
    double frames = known_len(j->in->signal.length) ? (double)j->in->signal.length / j->in->signal.channels : 0;
    while (o < no) {
        for (; j->vfrac >= 1 && i < ni; i++, j->vfrac -= 1, j->vpos++) {
            memcpy(j->vprev, j->vcur, ch * sizeof(sox_sample_t));
            memcpy(j->vcur, ib + i * ch, ch * sizeof(sox_sample_t));
        }
        if (j->vfrac >= 1)
            break; /* needs more input */
        for (c = 0; c < ch; c++)
            ob[o * ch + c] = clip(j->vprev[c] + (j->vcur[c] - (double)j->vprev[c]) * j->vfrac);
        o++;
        j->vfrac += vs_speed(j, e->in_signal.rate, frames);
    }
    *isamp = i * ch;
    *osamp = o * ch;
    return SOX_SUCCESS;
}

static int ch_start(sox_effect_t *e)
{
    return e->in_signal.channels <= MAX_CH ? SOX_SUCCESS : SOX_EOF;
}

static int vs_start(sox_effect_t *e)
{
    JOB(e)->vfrac = 2; /* two frames to read before the first output */
    return ch_start(e);
}

/* Wah: resonant low-pass (state-variable filter) swept from wbase to 10 x wbase at wrate Hz. */
static int wah_flow(sox_effect_t *e, const sox_sample_t *ib, sox_sample_t *ob, size_t *isamp, size_t *osamp)
{
    job_t *j = JOB(e);
    size_t ch = e->in_signal.channels, n = (*isamp < *osamp ? *isamp : *osamp) / ch, i, c;
    double fs = e->in_signal.rate, k = 1 / j->wq, out = 1.5 / j->wq; /* about the input level */
    for (i = 0; i < n; i++, j->wn++) {
        double fc = j->wbase * pow(10, 0.5 - 0.5 * cos(2 * M_PI * j->wrate * j->wn / fs));
        double g = tan(M_PI * fmin(fc, 0.45 * fs) / fs), d = 1 / (1 + k * g + g * g);
        for (c = 0; c < ch; c++) {
            double hp = (ib[i * ch + c] - (k + g) * j->ws1[c] - j->ws2[c]) * d;
            double bp = g * hp + j->ws1[c], lp = g * bp + j->ws2[c];
            j->ws1[c] = g * hp + bp;
            j->ws2[c] = g * bp + lp;
            ob[i * ch + c] = clip(lp * out);
        }
    }
    *isamp = *osamp = n * ch;
    return SOX_SUCCESS;
}

/* Timeline mix: adds the looped sounds over their ranges (after rate/channels: 44100 stereo). */
static int mix_flow(sox_effect_t *e, const sox_sample_t *ib, sox_sample_t *ob, size_t *isamp, size_t *osamp)
{
    job_t *j = JOB(e);
    size_t n = *isamp < *osamp ? *isamp : *osamp, i;
    int k;
    for (i = 0; i < n; i++, j->mixpos++) {
        uint64_t f = j->mixpos / OUT_CH;
        double v = ib[i];
        for (k = 0; k < j->nseg; k++) {
            seg_t *s = &j->seg[k];
            if (f >= s->a && f < s->b)
                v += s->loop->buf[((f - s->a) % s->loop->frames) * OUT_CH + j->mixpos % OUT_CH];
        }
        ob[i] = clip(v);
    }
    *isamp = *osamp = n;
    return SOX_SUCCESS;
}

/* Sink: keeps the samples in memory (used to decode timeline sounds). */
static int keep_flow(sox_effect_t *e, const sox_sample_t *ib, sox_sample_t *ob, size_t *isamp, size_t *osamp)
{
    job_t *j = JOB(e);
    if (j->n + *isamp > j->cap) {
        sox_sample_t *nb = realloc(j->buf, (j->cap = 2 * (j->n + *isamp)) * sizeof(sox_sample_t));
        if (!nb)
            return SOX_EOF;
        j->buf = nb;
    }
    memcpy(j->buf + j->n, ib, *isamp * sizeof(sox_sample_t));
    j->n += *isamp;
    *osamp = 0;
    return SOX_SUCCESS;
}

/* own handlers are named "@..." */
#define OWN(name, flags, start, flow, drain) {name, NULL, SOX_EFF_MCHAN | (flags), NULL, start, flow, drain, NULL, NULL, sizeof(job_t *)}
static const sox_effect_handler_t h_src = OWN("@src", SOX_EFF_MODIFY, NULL, NULL, src_drain);
static const sox_effect_handler_t h_vs = OWN("@varispeed", SOX_EFF_LENGTH, vs_start, vs_flow, NULL);
static const sox_effect_handler_t h_wah = OWN("@wah", 0, ch_start, wah_flow, NULL);
static const sox_effect_handler_t h_mix = OWN("@mix", 0, NULL, mix_flow, NULL);
static const sox_effect_handler_t h_keep = OWN("@keep", 0, NULL, keep_flow, NULL);

static const sox_effect_handler_t *find_fx(const char *name)
{
    return !strcmp(name, "@varispeed") ? &h_vs : !strcmp(name, "@wah") ? &h_wah : sox_find_effect(name);
}

/* Adds one effect; own handlers get the job, sox ones their options. */
static int add(sox_effects_chain_t *ch, job_t *j, sox_signalinfo_t *sig, const sox_signalinfo_t *to,
               const sox_effect_handler_t *h, int argc, char **argv)
{
    sox_effect_t *e;
    int r;
    if (!h || !(e = sox_create_effect(h)))
        return 0;
    if (h->name[0] == '@')
        JOB(e) = j;
    else if (sox_effect_options(e, argc, argv) != SOX_SUCCESS) {
        free(e);
        return 0;
    }
    r = sox_add_effect(ch, e, sig, to);
    free(e);
    return r == SOX_SUCCESS;
}

/*
 * Runs input -> effects of spec -> rate -> channels [-> mix] [-> dither] -> output (or keep).
 * spec: effects separated by ';', arguments by spaces; "@varispeed" and "@wah" are own effects.
 * Lock held; j->in opened.
 */
static int run(job_t *j, const char *spec)
{
    static const sox_signalinfo_t mem_sig = {OUT_RATE, OUT_CH, 32, 0, NULL};
    const sox_signalinfo_t *to = j->out ? &j->out->signal : &mem_sig;
    sox_signalinfo_t sig = j->in->signal;
    sox_effects_chain_t *ch = sox_create_effects_chain(&j->in->encoding, j->out ? &j->out->encoding : &j->in->encoding);
    char *s = strdup(spec), *fx, *save = NULL, *argv[16];
    int ok = ch && s, argc;

    j->total = known_len(j->in->signal.length) ? (double)j->in->signal.length : 0;
    ok = ok && add(ch, j, &sig, &j->in->signal, &h_src, 0, NULL);
    for (fx = ok ? strtok_r(s, ";", &save) : NULL; ok && fx; fx = strtok_r(NULL, ";", &save)) {
        char *save2 = NULL, *t;
        for (argc = 0, t = strtok_r(fx, " ", &save2); t && argc < 16; t = strtok_r(NULL, " ", &save2))
            argv[argc++] = t;
        if (!argc)
            continue;
        ok = add(ch, j, &sig, to, find_fx(argv[0]), argc - 1, argv + 1);
        if (!ok)
            fprintf(stderr, "engine: effect '%s' rejected\n", argv[0]);
    }
    /* the chain must end at the output signal */
    ok = ok && add(ch, j, &sig, to, sox_find_effect("rate"), 0, NULL);
    ok = ok && add(ch, j, &sig, to, sox_find_effect("channels"), 0, NULL);
    if (ok && j->seg)
        ok = add(ch, j, &sig, to, &h_mix, 0, NULL);
    if (ok && j->out && sig.precision > j->out->signal.precision)
        ok = add(ch, j, &sig, to, sox_find_effect("dither"), 0, NULL);
    if (ok) {
        argv[0] = (char *)j->out;
        ok = j->out ? add(ch, j, &sig, to, sox_find_effect("output"), 1, argv) : add(ch, j, &sig, to, &h_keep, 0, NULL);
    }
    if (ok) {
        int r = sox_flow_effects(ch, NULL, NULL);
        ok = r == SOX_SUCCESS || r == SOX_EOF; /* SOX_EOF is a normal end */
    }
    if (ch)
        sox_delete_effects_chain(ch);
    free(s);
    return ok;
}

/* Renders in -> WAV out with spec; j may carry custom state. True only if a WAV was written. */
static int render(const char *in, const char *out, const char *spec, job_t *j)
{
    job_t local;
    int ok = 0;
    if (!j) {
        memset(&local, 0, sizeof local);
        j = &local;
    }
    if (!in || !out || !sox_ready()) {
        progress = 3;
        return 0;
    }
    pthread_mutex_lock(&sox_lock);
    progress = 0;
    if ((j->in = open_in(in, NULL, 0))) {
        sox_signalinfo_t osig = {OUT_RATE, OUT_CH, 16, 0, NULL};
        sox_encodinginfo_t enc;
        memset(&enc, 0, sizeof enc);
        sox_init_encodinginfo(&enc);
        enc.encoding = SOX_ENCODING_SIGN2;
        enc.bits_per_sample = 16;
        j->out = sox_open_write(out, &osig, &enc, "wav", NULL, NULL); /* WAV whatever the name */
        if (j->out) {
            ok = run(j, spec) && j->out->olength > 0;
            sox_close(j->out);
            if (!ok)
                unlink(out);
        }
        sox_close(j->in);
    } else {
        fprintf(stderr, "engine: cannot open input %s\n", in);
    }
    progress = ok ? 1 : 3;
    pthread_mutex_unlock(&sox_lock);
    return ok;
}

/* Length of a file in ms (decodes it when the header does not say), -1 if unreadable. */
static double probe_ms(const char *path)
{
    sox_format_t *f;
    double ms = -1;
    if (!path || !*path || !sox_ready())
        return -1;
    pthread_mutex_lock(&sox_lock);
    if ((f = open_in(path, NULL, 0))) {
        sox_uint64_t n = f->signal.length;
        if (!known_len(n)) {
            sox_sample_t b[8192];
            size_t r;
            for (n = 0; (r = sox_read(f, b, 8192)) > 0;)
                n += r;
        }
        if (f->signal.rate > 0 && f->signal.channels > 0)
            ms = (double)n / f->signal.channels / f->signal.rate * 1000;
        sox_close(f);
    }
    pthread_mutex_unlock(&sox_lock);
    return ms;
}

/* ------------------------------------------------------------ effects */

/* "vol g;pitch c;" prefix (nothing for neutral values); preset is a pitch shift in semitones. */
static char *gp(char *s, double gain, int semis)
{
    s[0] = 0;
    if (gain != 1)
        sprintf(s, "vol %g;", gain);
    if (semis)
        sprintf(s + strlen(s), "pitch %d;", semis * 100);
    return s;
}

/* appends "pitch c;tempo -s t" (nothing for neutral values) */
static char *pitch_tempo(char *s, int semis, double tempo)
{
    gp(s + strlen(s), 1, semis);
    if (tempo > 0 && fabs(tempo - 1) > 1e-6)
        sprintf(s + strlen(s), "tempo -s %g", tempo);
    return s;
}

static jboolean fx(JNIEnv *env, jstring in, jstring out, const char *spec, job_t *j)
{
    char *i = jstr(env, in), *o = jstr(env, out);
    int ok = render(i, o, spec, j);
    free(i);
    free(o);
    return ok ? JNI_TRUE : JNI_FALSE;
}

FN(jboolean, VCA, applyCustomEffect)(JNIEnv *env, jclass c, jstring in, jstring out, jdouble tempo, jint semis)
{
    char s[128] = "";
    return fx(env, in, out, pitch_tempo(s, semis, tempo), NULL);
}

/*
 * Filter effects. Only the AsyncCreateOutput switch calls this, one fixed set per effect; the
 * engine reads a set as:
 *   rate > 0: a sweep at rate Hz, resonance as its feedback:
 *     cutoff set     -> phaser (notches from baseFreq) under a low-pass at cutoff   (19 Phaser)
 *     baseFreq < 100 -> flanger (comb notches from baseFreq)                         (20 Flanger)
 *     otherwise      -> wah: resonant low-pass swept from baseFreq to 10x   (8 Underwater, 9 Wah Wah)
 *   rate == 0: a static low/high/band-pass at cutoff, q its Q (0.5..2):
 *     q > 2          -> pulsed by a tremolo                                          (23 Tremolo)
 *     low-pass       -> with a feedback comb                                         (18 Comb)
 *     high-pass      -> band-limited at 10x cutoff                                   (7 Telephone)
 */
FN(jboolean, VCA, applyFilterEffects)(JNIEnv *env, jclass c, jstring in, jstring out, jfloat gain, jint preset,
                                      jdouble rate, jdouble res, jdouble base, jdouble cut, jdouble q,
                                      jboolean lp, jboolean hp, jboolean bp)
{
    char s[512];
    const char *type = lp ? "lowpass" : hp ? "highpass" : bp ? "bandpass" : NULL;
    double fb = fmin(fmax(res, 0), 1);
    job_t j = {.wbase = base > 20 ? base : 150, .wrate = rate, .wq = 1 + 3 * fb};
    gp(s, gain, preset);
    if (type && cut > 0)
        sprintf(s + strlen(s), "%s %g %gq;", type, cut, q > 0 ? fmin(fmax(q, 0.5), 2) : 0.707);
    if (rate > 0 && cut > 0)
        sprintf(s + strlen(s), "phaser 0.6 0.66 %g %g %g -t;", base > 0 ? fmin(1000 / base, 5) : 3,
                fmax(fb, 0.1) * 0.9, fmin(fmax(rate, 0.1), 2));
    else if (rate > 0 && base > 0 && base < 100)
        sprintf(s + strlen(s), "flanger 0 %g %g 71 %g sine 25 linear;", fmin(500 / base, 10), fb * 90,
                fmin(fmax(rate, 0.1), 10));
    else if (rate > 0)
        strcat(s, "@wah;");
    else if (q > 2)
        strcat(s, "tremolo 7 90;");
    else if (lp && cut > 0)
        sprintf(s + strlen(s), "flanger %g 0 80 100 0.1 sine 0 linear;", fmin(fmax(5000 / cut, 1), 30));
    else if (hp && cut > 0)
        sprintf(s + strlen(s), "lowpass %g;", fmin(10 * cut, 20000));
    return fx(env, in, out, s, &j);
}

FN(jboolean, VCA, test)(JNIEnv *env, jclass c, jstring in, jstring out, jfloat gain, jint preset)
{
    char s[128];
    strcat(gp(s, gain, preset), "reverb 50 50 100 100 10 -3");
    return fx(env, in, out, s, NULL);
}

FN(jboolean, VCA, lowBatteryEffect)(JNIEnv *env, jclass c, jstring in, jstring out, jfloat gain, jint preset)
{
    job_t j = {.vmode = 1};
    char s[128] = "@varispeed;";
    strcat(gp(s + strlen(s), gain, preset), "lowpass 3500");
    return fx(env, in, out, s, &j);
}

FN(jboolean, VCA, alienEffect)(JNIEnv *env, jclass c, jstring in, jstring out, jfloat gain, jint preset)
{
    char s[160];
    strcat(gp(s, gain, preset), "phaser 0.8 0.74 3 0.6 2 -t;tremolo 30 60;echo 0.8 0.8 25 0.3");
    return fx(env, in, out, s, NULL);
}

FN(jboolean, VCA, spiralEffect)(JNIEnv *env, jclass c, jstring in, jstring out, jfloat gain, jint preset)
{
    char s[192];
    /* stereo first so the sweeps run out of phase between the channels */
    strcat(gp(s, gain, preset), "channels 2;flanger 0 8 50 80 0.4 sine 50 linear;phaser 0.7 0.7 4 0.5 0.3 -s");
    return fx(env, in, out, s, NULL);
}

FN(jboolean, VCA, shrinking)(JNIEnv *env, jclass c, jstring in, jstring out, jfloat gain, jint preset)
{
    job_t j = {.vmode = 2};
    char s[128] = "@varispeed;";
    gp(s + strlen(s), gain, preset);
    return fx(env, in, out, s, &j);
}

FN(jboolean, VCA, slowFast)(JNIEnv *env, jclass c, jstring in, jstring out, jfloat gain, jint preset)
{
    char s[128] = "@varispeed;"; /* vmode 0: alternating */
    gp(s + strlen(s), gain, preset);
    return fx(env, in, out, s, NULL);
}

/* Range [startMs, endMs) of src, then tempo and pitch. */
FN(jboolean, voiceeffects_SongList, trimEffect)(JNIEnv *env, jclass c, jstring src, jstring dest, jdouble tempo,
                                               jint pitch, jstring start, jstring end)
{
    char *a = jstr(env, start), *b = jstr(env, end), s[192];
    double t0 = a ? strtod(a, NULL) : NAN, t1 = b ? strtod(b, NULL) : NAN;
    free(a);
    free(b);
    if (!(t0 >= 0 && t1 > t0)) {
        progress = 3;
        return JNI_FALSE;
    }
    sprintf(s, "trim %.3f %.3f;", t0 / 1000, (t1 - t0) / 1000);
    return fx(env, src, dest, pitch_tempo(s, pitch, tempo), NULL);
}

/* Decodes len bytes at off of file path to 44100 Hz stereo samples. */
static int decode_part(const char *path, double off, double len, loop_t *l)
{
    job_t j;
    char *b;
    int fd, ok = 0;
    if (!(off >= 0 && len > 0 && len < 1e9) || !(b = malloc((size_t)len)))
        return 0;
    if ((fd = open(path, O_RDONLY)) >= 0) {
        ok = pread(fd, b, (size_t)len, (off_t)off) == (ssize_t)len;
        close(fd);
    }
    memset(&j, 0, sizeof j);
    if (ok && sox_ready()) {
        pthread_mutex_lock(&sox_lock);
        if ((j.in = open_in(NULL, b, (size_t)len))) {
            ok = run(&j, "") && j.n >= OUT_CH;
            sox_close(j.in);
        } else {
            ok = 0;
        }
        pthread_mutex_unlock(&sox_lock);
    }
    l->buf = j.buf;
    l->frames = j.n / OUT_CH;
    free(b);
    return ok;
}

/*
 * Timeline: sound effectNos[k] (bytes at offsets[n]/lengths[n] of apkPath) looped over
 * [starts[k], ends[k]) ms and mixed onto input, with gain and pitch on the input; WAV at out.
 * temp is not used (the caller passes the output path there too).
 */
FN(jboolean, timelinedemo_TimeLineMainActivity, testDynamicEffects)(
    JNIEnv *env, jclass c, jstring input, jstring temp, jstring apk, jobjectArray offs, jobjectArray lens,
    jfloat gain, jint pitch, jstring out, jobjectArray starts, jobjectArray ends, jobjectArray nos, jint count)
{
    jsize nsnd = offs ? (*env)->GetArrayLength(env, offs) : 0, k;
    loop_t *loops = calloc(nsnd + 1, sizeof(loop_t));
    seg_t *seg = calloc(count > 0 ? count : 1, sizeof(seg_t));
    char *path = jstr(env, apk), *i = jstr(env, input), *o = jstr(env, out), s[64];
    job_t j;
    int ok = loops && seg && path;
    memset(&j, 0, sizeof j);
    progress = 0;
    for (k = 0; ok && k < count; k++) {
        double a = jnum(env, starts, k), b = jnum(env, ends, k), n = jnum(env, nos, k);
        if (!(a >= 0 && b > a && n >= 0 && n < nsnd))
            continue; /* empty or unknown range */
        if (!loops[(int)n].buf)
            ok = decode_part(path, jnum(env, offs, (jsize)n), jnum(env, lens, (jsize)n), &loops[(int)n]);
        seg[j.nseg].loop = &loops[(int)n];
        seg[j.nseg].a = (uint64_t)(a * OUT_RATE / 1000);
        seg[j.nseg++].b = (uint64_t)(b * OUT_RATE / 1000);
    }
    if (!ok)
        fprintf(stderr, "engine: timeline sound unreadable in %s\n", path ? path : "(null)");
    j.seg = seg;
    ok = ok && render(i, o, gp(s, gain, pitch), &j);
    if (!ok)
        progress = 3;
    for (k = 0; loops && k < nsnd; k++)
        free(loops[k].buf);
    free(loops);
    free(seg);
    free(path);
    free(i);
    free(o);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Progress of the last render: 0..1 while running, 1 done, 3 failed. */
FN(jdouble, VCA, getProgress)(JNIEnv *env, jclass c) { return progress; }
FN(jdouble, voiceeffects_SongList, getProgress)(JNIEnv *env, jclass c) { return progress; }
FN(jdouble, timelinedemo_TimeLineMainActivity, getProgress)(JNIEnv *env, jclass c) { return progress; }
FN(jint, VCA, getSampleRate)(JNIEnv *env, jclass c) { return OUT_RATE; }
FN(jint, timelinedemo_TimeLineMainActivity, getSampleRate)(JNIEnv *env, jclass c) { return OUT_RATE; }

/* ------------------------------------------------------------ players
 * The players are clocks only: there is no audio output device here, so nothing is played.
 * A playing player's position advances with real (monotonic) time times its tempo, and
 * stops at the end of the file.
 */

static pthread_mutex_t pl_lock = PTHREAD_MUTEX_INITIALIZER;
static struct {
    double len, pos, t0, tempo; /* ms, ms, clock ms, factor */
    int playing, effect, pitch;
    float bpm, beats, decay;
} pl = {0, 0, 0, 1, 0, 0, 0, 90, 1, 0.5f};
static volatile int left_value = -1; /* left player: -1 loading, 0 opened, 1 failed */

/* tempo of each built-in live effect (from the render switch); others run at 1 */
static const double fx_tempo[24] = {1, 1, 1, 1, 1.3, 1, 1, 1, 1, 1, 1.68, 0.8, 1, 1, 1, 1, 0.47, 1, 1, 1, 1, 1, 1, 1};

/* Brings pl.pos up to now; lock held. */
static void settle(void)
{
    double t = now_ms();
    if (pl.playing) {
        pl.pos += (t - pl.t0) * pl.tempo * (pl.effect >= 0 && pl.effect < 24 ? fx_tempo[pl.effect] : 1);
        if (pl.pos >= pl.len) {
            pl.pos = pl.len;
            pl.playing = 0;
        }
    }
    pl.t0 = t;
}

static void pl_play(int play)
{
    pthread_mutex_lock(&pl_lock);
    settle();
    if (play && pl.pos >= pl.len)
        pl.pos = 0; /* play at the end starts again */
    pl.playing = play && pl.len > 0;
    pthread_mutex_unlock(&pl_lock);
}

static void pl_reset(void)
{
    pthread_mutex_lock(&pl_lock);
    pl.playing = pl.effect = pl.pitch = 0;
    pl.pos = 0;
    pl.tempo = 1;
    pl.bpm = 90;
    pl.beats = 1;
    pl.decay = 0.5f;
    pl.t0 = now_ms();
    pthread_mutex_unlock(&pl_lock);
}

FN(void, SPI, SuperpoweredExample)(JNIEnv *env, jobject o, jint rate, jint buf)
{
    sox_ready();
}

FN(void, SPI, InititalizeVoiceChnagerActivitySecondaryData)(JNIEnv *env, jobject o, jint rate, jint buf, jstring path)
{
    sox_ready();
    left_value = -1;
}

/* Opens path in the main player: length known, position 0, paused. */
FN(void, SPI, InititalizeVoiceChnagerActivityData)(JNIEnv *env, jobject o, jint rate, jint buf, jstring path)
{
    char *p = jstr(env, path);
    double ms = probe_ms(p);
    if (ms < 0)
        fprintf(stderr, "engine: cannot open %s\n", p ? p : "(null)");
    free(p);
    pthread_mutex_lock(&pl_lock);
    pl.len = ms > 0 ? ms : 0;
    pl.pos = 0;
    pl.playing = 0;
    pthread_mutex_unlock(&pl_lock);
}

/* play/pause; effect 0..23 or -1 (custom) selects the live effect, other ids keep it. */
FN(void, SPI, onPlayPause)(JNIEnv *env, jobject o, jboolean play, jdouble fade, jfloat vol, jint rate, jint effect)
{
    pthread_mutex_lock(&pl_lock);
    settle();
    if (effect >= -1 && effect < 24)
        pl.effect = effect;
    pthread_mutex_unlock(&pl_lock);
    pl_play(play);
}

FN(void, SPI, mainActivityFlag)(JNIEnv *env, jobject o, jboolean flag)
{
    if (flag)
        pl_play(0);
}

FN(void, VCA, resetEverything)(JNIEnv *env, jclass c) { pl_reset(); }
FN(void, timelinedemo_TimeLineMainActivity, resetEverything)(JNIEnv *env, jclass c) { pl_reset(); }

FN(void, VCA, setTempo)(JNIEnv *env, jclass c, jdouble tempo, jboolean sonic)
{
    if (!(tempo > 0))
        return;
    pthread_mutex_lock(&pl_lock);
    settle();
    pl.tempo = tempo;
    pthread_mutex_unlock(&pl_lock);
}

FN(void, VCA, setPitchShift)(JNIEnv *env, jclass c, jint semis) { pl.pitch = semis; }
FN(void, VCA, setBpm)(JNIEnv *env, jclass c, jfloat v) { pl.bpm = v; }
FN(void, VCA, setBeats)(JNIEnv *env, jclass c, jfloat v) { pl.beats = v; }
FN(void, VCA, setDecay)(JNIEnv *env, jclass c, jfloat v) { pl.decay = v; }

FN(void, VCA, setPositionMilliSecond)(JNIEnv *env, jclass c, jdouble ms, jboolean reset, jboolean flush)
{
    pthread_mutex_lock(&pl_lock);
    settle();
    pl.pos = ms < 0 ? 0 : ms > pl.len ? pl.len : ms;
    pthread_mutex_unlock(&pl_lock);
}

FN(jdouble, VCA, getPositionMilliSecond)(JNIEnv *env, jclass c)
{
    double p;
    pthread_mutex_lock(&pl_lock);
    settle();
    p = pl.pos;
    pthread_mutex_unlock(&pl_lock);
    return p;
}

FN(jfloat, VCA, getTotalAudioLengthMilliSecond)(JNIEnv *env, jclass c) { return (jfloat)pl.len; }

/* Foreground resumes nothing; background pauses. */
FN(void, VCA, setForeground)(JNIEnv *env, jobject o) { }
FN(void, VCA, setBackground)(JNIEnv *env, jobject o) { pl_play(0); }

/* Left player: the result is ready when this returns (0 opened, 1 not). */
FN(jint, voiceeffects_SongList, initializeFirstPlayer)(JNIEnv *env, jobject o, jint rate, jint buf, jstring path)
{
    char *p = jstr(env, path);
    double ms = probe_ms(p);
    free(p);
    left_value = ms >= 0 ? 0 : 1;
    return left_value;
}

FN(jint, voiceeffects_SongList, playerleftInitializedSuccesfullValues)(JNIEnv *env, jobject o) { return left_value; }
FN(void, voiceeffects_SongList, setleftPlayerInitializedValueToDefault)(JNIEnv *env, jobject o) { left_value = -1; }

/* ------------------------------------------------------------ MP3 */

static volatile int mp3_stop, mp3_stopped;

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }

/* WAV (16-bit PCM, mono/stereo) to MP3; reports WAV bytes read through setConvertProgress(int). */
FN(jint, voiceeffects_Mp3lame, convertmp3)(JNIEnv *env, jobject self, jstring wav, jstring mp3, jint rate)
{
    char *wp = jstr(env, wav), *mp = jstr(env, mp3);
    FILE *in = wp ? fopen(wp, "rb") : NULL, *out = NULL;
    unsigned char h[12], ck[8], fmt[16] = {0};
    short pcm[2 * 4096];
    unsigned char enc[8192 + 7200];
    long pos = 12, data = -1, dlen = 0, done = 0, fsize;
    int ch = 0, srate = 0, bits = 0, ret = 1, n, code;
    lame_t l = NULL;
    jmethodID cb = NULL;

    mp3_stop = mp3_stopped = 0;
    if (in && fseek(in, 0, SEEK_END) == 0 && (fsize = ftell(in)) > 0 && fseek(in, 0, SEEK_SET) == 0 &&
        fread(h, 1, 12, in) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
        /* walk the chunks up to "data" */
        while (fseek(in, pos, SEEK_SET) == 0 && fread(ck, 1, 8, in) == 8) {
            uint32_t sz = le32(ck + 4);
            if (!memcmp(ck, "fmt ", 4) && sz >= 16 && fread(fmt, 1, 16, in) == 16) {
                ch = fmt[2] | fmt[3] << 8;
                srate = (int)le32(fmt + 4);
                bits = fmt[14] | fmt[15] << 8;
            } else if (!memcmp(ck, "data", 4)) {
                data = pos + 8;
                dlen = (sz == 0 || sz > (uint32_t)(fsize - data)) ? fsize - data : (long)sz;
                break;
            }
            pos += 8 + sz + (sz & 1);
        }
    }
    code = fmt[0] | fmt[1] << 8; /* 1 PCM, 0xFFFE extensible */
    if (data < 0 || (code != 1 && code != 0xFFFE) || bits != 16 || ch < 1 || ch > 2 || srate <= 0) {
        fprintf(stderr, "engine: %s: no 16-bit PCM mono/stereo WAV to read\n", wp ? wp : "(null)");
        goto end;
    }
    if (!(out = fopen(mp, "w+b")) || !(l = lame_init()))
        goto end;
    lame_set_in_samplerate(l, srate);
    lame_set_num_channels(l, ch);
    if (rate >= 8000 && rate <= 48000)
        lame_set_out_samplerate(l, rate); /* callers pass getSampleRate() */
    lame_set_brate(l, 128);
    lame_set_mode(l, ch == 2 ? JOINT_STEREO : MONO);
    lame_set_quality(l, 5);
    if (lame_init_params(l) < 0)
        goto end;
    cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setConvertProgress", "(I)V");
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        cb = NULL;
    }
    fseek(in, data, SEEK_SET);
    ret = 0;
    while (done < dlen) {
        size_t want = sizeof pcm < (size_t)(dlen - done) ? sizeof pcm : (size_t)(dlen - done);
        size_t got = fread(pcm, 1, want - want % (2 * ch), in); /* little-endian host */
        int frames = (int)(got / (2 * ch));
        if (mp3_stop) {
            mp3_stopped = 1;
            break;
        }
        if (frames <= 0)
            break;
        n = ch == 2 ? lame_encode_buffer_interleaved(l, pcm, frames, enc, sizeof enc)
                    : lame_encode_buffer(l, pcm, pcm, frames, enc, sizeof enc);
        if (n < 0 || fwrite(enc, 1, n, out) != (size_t)n) {
            ret = 1;
            break;
        }
        done += got;
        if (cb) {
            (*env)->CallVoidMethod(env, self, cb, (jint)(data + done));
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
                cb = NULL;
            }
        }
    }
    if (!ret && !mp3_stopped) {
        n = lame_encode_flush(l, enc, sizeof enc);
        if (n > 0)
            fwrite(enc, 1, n, out);
        lame_mp3_tags_fid(l, out);
    }
end:
    if (l)
        lame_close(l);
    if (out && fclose(out) != 0)
        ret = 1;
    if (in)
        fclose(in);
    free(wp);
    free(mp);
    return ret; /* 0: complete or stopped */
}

FN(void, voiceeffects_Mp3lame, stopMp3Create)(JNIEnv *env, jobject o, jboolean flag) { mp3_stop = flag; }
FN(jint, voiceeffects_Mp3lame, getOutputStoppedFlag)(JNIEnv *env, jobject o) { return mp3_stopped || mp3_stop; }
