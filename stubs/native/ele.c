/* Stand-in for libEle, the native edog (speed-camera), TTS, GPS and trace-collection engine behind
 * com.autonavi.smartcd.manager.NativeGpsEngine; the real engine can't be had.
 *
 * What it does:
 * - Trace collection, for real: TCInit opens a trace; collectTracePoint keeps a fix ('A' status)
 *   when it lies CollectOption.distDiff metres (haversine on 1/3,600,000-degree coordinates) or
 *   timeDiff seconds from the last kept point, with its TraceEdogInfo when one is given. At most
 *   traceCnt traces are kept: the oldest goes when a new one gets its first point, and only then
 *   is it the writable trace (getWritableTraceId: -1 before). Summaries,
 *   trace reads, deletes and upload batches answer from the kept points. Each trace also lives
 *   in <TCInit path>/trace/<id>.trc (an int of uploaded points, then the raw point records), so
 *   traces survive a restart.
 * - Times: GPSTime's fields are the wall clock Java made in its default time zone; they are kept
 *   as given and handed back as the same TimeFormat fields. Durations count them as UTC, so a
 *   DST change inside a trace is not counted.
 * - A point counts POINT_BYTES (64) bytes in traceByte/uploadByte; maxSpeed is km/h.
 * - Scores, the engine's own judgement, here one rule over the kept points: between consecutive
 *   points a = (v1 - v0) / dt in m/s^2. a <= -3 is a hard brake (slamCount). traceScore =
 *   100 - 10 * overSpeedCnt - 5 * slamCount; oilScore = 100 - 5 * (steps with |a| >= 2); both at
 *   least 0, and -1 while the trace has under 2 points or lasts 0 s.
 * - TCInit called again while a trace is open (no TCExit between) keeps that trace; a point that
 *   carries an edog record is always kept.
 * - Cameras, in the stand-in's own plain format: <DMInit path>/edog/edogdata.dat (from the edog
 *   package) holds one camera a line, "longitude,latitude,type,speed limit" in degrees and km/h
 *   (limit 0: none); other lines are skipped. The file is read again whenever it has changed.
 *   EDGetEdogGuideInfo reports the nearest camera within GUIDE_RANGE (1000) metres whose bearing
 *   lies within 45 degrees of the heading: type, distance, limit, over the limit (km/h speed >
 *   limit > 0) and the camera's own coordinates, and answers true. The first report of a camera
 *   (till none is ahead) also sets collectEdog and gives the guide text, e.g. "前方500米，限速60";
 *   with none ahead it leaves an empty text and answers false.
 * - DMGetTopVersionInfo(folder) answers 4 (latest) when the folder holds its package's index file,
 *   <folder name>idx.dat (edog/edogidx.dat, top/topidx.dat), else 0.
 * - TTS: nothing is synthesized. Each text given to TTSAddPlayContent while not muted and the
 *   volume is above 0 comes back, from an engine thread, through NativeGpsEngine.PlaySound as a
 *   16 kHz mono 16-bit PCM clip of a 440 Hz tone, 0.1 s a character. Volume, mute and role are
 *   kept so that their getters answer.
 * - Topology data it lacks, asked for through the EyeInfoListener that DMSetCallBack keeps (a global
 *   reference): in the stand-in's own plain format, <DMInit path>/top/topvermgr.dat (the topology
 *   version file) holds one wanted file a line, "type,url" (1 a mesh grid, 3 the whole-country
 *   topology, 4 a province); other lines are skipped. When the file has appeared or changed (checked
 *   during EDGetEdogGuideInfo, as edogdata.dat is; DMInit checks it anew) its lines are queued.
 *   One file at a time: EDGetEdogGuideInfo calls onDownloadData(url, type) for the first queued
 *   one, from its own thread, and for the next one only after DMBlendTopData has been given the
 *   file asked for (the URL's last path segment, a .zip as .dat) and found it.
 * - GPSEncryptGpsCoord hands back its input. DMBlendTopData answers whether the named file
 *   exists. The rest are no-ops that answer success.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <dirent.h>
#include <pthread.h>
#include <sys/stat.h>
#include <unistd.h>

#define NGE(name) JNICALL Java_com_autonavi_smartcd_manager_NativeGpsEngine_##name
#define MODEL "com/autonavi/smartcd/model/"
#define POINT_BYTES 64

typedef struct {
	int lon, lat;
	float alt, speed, dir, acc, sensor[9];
	int year, mon, day, hour, min, sec, ms;
	long long t;	/* ms from the time fields, counted as UTC */
	int star, run, net;
	int edog, elon, elat, etype, elimit, eover, esrc;
} Point;

typedef struct {
	int id, n, cap, uploaded;
	int rdPt, rdEdog;	/* where getTraceInfo goes on */
	Point *p;
} Trace;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static Trace **tr;	/* oldest first */
static int ntr, captr;
static Trace *cur;	/* the open trace; NULL before TCInit and after TCExit */
static int inited;
static char dir[1024];	/* <path>/trace, "" when it can't be made */
static char user[256];
static int distDiff, timeDiff, traceCnt;
static int batchId = -1, batchN;	/* the points getTracePoints handed out last */
static int volume = 5, mute, role;

static const char *SENSOR[9] = { "accelerationX", "accelerationY", "accelerationZ",
	"directionX", "directionY", "directionZ", "gravityX", "gravityY", "gravityZ" };

/* ---- JNI field access ---- */

static jfieldID F(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID f = (*env)->GetFieldID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	return f;
}
#define GI(o, n) (*env)->GetIntField(env, o, F(env, o, n, "I"))
#define GJ(o, n) (*env)->GetLongField(env, o, F(env, o, n, "J"))
#define GF(o, n) (*env)->GetFloatField(env, o, F(env, o, n, "F"))
#define GC(o, n) (*env)->GetCharField(env, o, F(env, o, n, "C"))
#define GZ(o, n) (*env)->GetBooleanField(env, o, F(env, o, n, "Z"))
#define GO(o, n, s) (*env)->GetObjectField(env, o, F(env, o, n, s))
#define SI(o, n, v) (*env)->SetIntField(env, o, F(env, o, n, "I"), (jint)(v))
#define SF(o, n, v) (*env)->SetFloatField(env, o, F(env, o, n, "F"), (jfloat)(v))
#define SC(o, n, v) (*env)->SetCharField(env, o, F(env, o, n, "C"), (jchar)(v))
#define SS(o, n, v) (*env)->SetShortField(env, o, F(env, o, n, "S"), (jshort)(v))
#define SZ(o, n, v) (*env)->SetBooleanField(env, o, F(env, o, n, "Z"), (jboolean)(v))
#define SO(o, n, s, v) (*env)->SetObjectField(env, o, F(env, o, n, s), v)

static jobject newObj(JNIEnv *env, const char *cls)
{
	jclass c = (*env)->FindClass(env, cls);
	jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	(*env)->DeleteLocalRef(env, c);
	return o;
}

static void setTime(JNIEnv *env, jobject tf, const Point *p)
{
	SS(tf, "year", p->year);
	SC(tf, "month", p->mon);
	SC(tf, "day", p->day);
	SC(tf, "hour", p->hour);
	SC(tf, "minute", p->min);
	SC(tf, "second", p->sec);
	SC(tf, "reserve", p->ms);
}

static void setStr(JNIEnv *env, jobject o, const char *field, const char *s)
{
	jstring js = (*env)->NewStringUTF(env, s);
	SO(o, field, "Ljava/lang/String;", js);
	(*env)->DeleteLocalRef(env, js);
}

/* ---- geometry and time ---- */

static double distM(int lon1, int lat1, int lon2, int lat2)
{
	const double k = 3.14159265358979323846 / 180 / 3.6e6;
	double p1 = lat1 * k, p2 = lat2 * k, dp = (p2 - p1) / 2, dl = (lon2 - lon1) * k / 2;
	double a = sin(dp) * sin(dp) + cos(p1) * cos(p2) * sin(dl) * sin(dl);
	return 2 * 6371000.0 * asin(sqrt(a));
}

static long long daysFromCivil(long long y, int m, int d)
{
	long long era, yoe, doy;
	y -= m <= 2;
	era = (y >= 0 ? y : y - 399) / 400;
	yoe = y - era * 400;
	doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
	return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
}

/* ---- the trace store (callers hold mu) ---- */

static Trace *find(int id)
{
	int i;
	for (i = 0; i < ntr; i++)
		if (tr[i]->id == id)
			return tr[i];
	return NULL;
}

static Trace *addTrace(int id)
{
	Trace *t = calloc(1, sizeof *t);
	if (ntr == captr) {
		captr = captr ? captr * 2 : 16;
		tr = realloc(tr, captr * sizeof *tr);
	}
	t->id = id;
	tr[ntr++] = t;
	return t;
}

static void push(Trace *t, const Point *p)
{
	if (t->n == t->cap) {
		t->cap = t->cap ? t->cap * 2 : 64;
		t->p = realloc(t->p, t->cap * sizeof *t->p);
	}
	t->p[t->n++] = *p;
}

static void fileOf(char *b, size_t n, int id)
{
	snprintf(b, n, "%s/%d.trc", dir, id);
}

static void drop(int i, int removeFile)
{
	Trace *t = tr[i];
	char b[1100];
	if (removeFile && *dir) {
		fileOf(b, sizeof b, t->id);
		unlink(b);
	}
	if (t == cur)
		cur = NULL;
	if (t->id == batchId)
		batchId = -1;
	free(t->p);
	free(t);
	memmove(tr + i, tr + i + 1, (ntr - i - 1) * sizeof *tr);
	ntr--;
}

static void savePoint(Trace *t, const Point *p)
{
	char b[1100];
	FILE *f;
	if (!*dir)
		return;
	fileOf(b, sizeof b, t->id);
	if (!(f = fopen(b, t->n == 1 ? "wb" : "ab")))
		return;
	if (t->n == 1)
		fwrite(&t->uploaded, sizeof t->uploaded, 1, f);
	fwrite(p, sizeof *p, 1, f);
	fclose(f);
}

static void saveUploaded(Trace *t)
{
	char b[1100];
	FILE *f;
	if (!*dir)
		return;
	fileOf(b, sizeof b, t->id);
	if (!(f = fopen(b, "r+b")))
		return;
	fwrite(&t->uploaded, sizeof t->uploaded, 1, f);
	fclose(f);
}

static int byId(const void *a, const void *b)
{
	return (*(Trace *const *)a)->id - (*(Trace *const *)b)->id;
}

static void load(void)
{
	DIR *d = *dir ? opendir(dir) : NULL;
	struct dirent *e;
	if (!d)
		return;
	while ((e = readdir(d))) {
		char b[1400];
		int id;
		FILE *f;
		Trace *t;
		Point p;
		if (sscanf(e->d_name, "%d.trc", &id) != 1 || find(id))
			continue;
		snprintf(b, sizeof b, "%s/%s", dir, e->d_name);
		if (!(f = fopen(b, "rb")))
			continue;
		t = addTrace(id);
		if (fread(&t->uploaded, sizeof t->uploaded, 1, f) != 1)
			t->uploaded = 0;
		while (fread(&p, sizeof p, 1, f) == 1)
			push(t, &p);
		fclose(f);
		if (t->uploaded < 0 || t->uploaded > t->n)
			t->uploaded = t->n;
		if (!t->n)
			drop(ntr - 1, 1);
	}
	closedir(d);
	qsort(tr, ntr, sizeof *tr, byId);
}

/* Opens a new writable trace, unless the writable one is still empty. */
static void openTrace(void)
{
	int i, id = 0;
	if (cur && cur->n == 0)
		return;
	for (i = 0; i < ntr; i++)
		if (tr[i]->id >= id)
			id = tr[i]->id + 1;
	cur = addTrace(id % 32768);
}

static void mkdirs(char *path)
{
	char *s;
	for (s = path + 1; *s; s++)
		if (*s == '/') {
			*s = 0;
			mkdir(path, 0777);
			*s = '/';
		}
	mkdir(path, 0777);
}

/* ---- trace collection ---- */

JNIEXPORT jboolean NGE(TCInit)(JNIEnv *env, jobject thiz, jstring path, jobject opt)
{
	char d[sizeof dir];
	const char *s;
	jstring ju;
	struct stat st;
	if (!path || !opt)
		return JNI_FALSE;
	s = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(d, sizeof d, "%s/trace", s);
	(*env)->ReleaseStringUTFChars(env, path, s);
	mkdirs(d);
	if (stat(d, &st) || !S_ISDIR(st.st_mode))
		d[0] = 0;
	ju = GO(opt, "userName", "Ljava/lang/String;");
	pthread_mutex_lock(&mu);
	user[0] = 0;
	if (ju) {
		s = (*env)->GetStringUTFChars(env, ju, NULL);
		snprintf(user, sizeof user, "%s", s);
		(*env)->ReleaseStringUTFChars(env, ju, s);
	}
	distDiff = GI(opt, "distDiff");
	timeDiff = GI(opt, "timeDiff");
	traceCnt = GI(opt, "traceCnt");
	if (!inited || strcmp(d, dir)) {
		while (ntr)
			drop(0, 0);
		strcpy(dir, d);
		load();
		inited = 1;
	}
	if (!cur)
		openTrace();
	pthread_mutex_unlock(&mu);
	return JNI_TRUE;
}

JNIEXPORT void NGE(TCExit)(JNIEnv *env, jobject thiz)
{
	int i;
	pthread_mutex_lock(&mu);
	for (i = 0; i < ntr; i++)
		if (tr[i] == cur && cur->n == 0)
			drop(i, 0);
	cur = NULL;
	pthread_mutex_unlock(&mu);
}

JNIEXPORT jboolean NGE(collectTracePoint)(JNIEnv *env, jobject thiz, jobject gps, jobject edog)
{
	Point p;
	jobject o;
	int i, kept = 0;
	if (!gps || GC(gps, "status") != 'A')
		return JNI_FALSE;
	memset(&p, 0, sizeof p);
	p.lon = GI(gps, "longitude");
	p.lat = GI(gps, "latitude");
	p.alt = GF(gps, "hRadio");
	p.speed = GF(gps, "speed");
	p.dir = GF(gps, "angle");
	p.acc = GF(gps, "hDOP") * 6;	/* GpsLocationListener sets hDOP = accuracy / 6 */
	p.star = (int)GJ(gps, "useableSatNum");
	p.run = GC(gps, "runState");
	p.net = GC(gps, "netState");
	if ((o = GO(gps, "time", "L" MODEL "GPSTime;"))) {
		p.year = (int)GJ(o, "year");
		p.mon = (int)GJ(o, "month");
		p.day = (int)GJ(o, "day");
		p.hour = (int)GJ(o, "hour");
		p.min = (int)GJ(o, "minute");
		p.sec = (int)GJ(o, "second");
		p.ms = (int)GJ(o, "milliseconds");
		(*env)->DeleteLocalRef(env, o);
	}
	p.t = ((daysFromCivil(p.year, p.mon, p.day) * 24 + p.hour) * 60 + p.min) * 60000LL
		+ p.sec * 1000LL + p.ms;
	if ((o = GO(gps, "sensorInfo", "L" MODEL "SensorInfo;"))) {
		for (i = 0; i < 9; i++)
			p.sensor[i] = GF(o, SENSOR[i]);
		(*env)->DeleteLocalRef(env, o);
	}
	if (edog) {
		p.edog = 1;
		p.elon = GI(edog, "lon");
		p.elat = GI(edog, "latit");
		p.etype = GC(edog, "type");
		p.elimit = GC(edog, "limitSpeed");
		p.eover = GC(edog, "overSpeedFlag");
		p.esrc = GC(edog, "dataSource");
	}
	pthread_mutex_lock(&mu);
	if (cur) {
		Point *l = cur->n ? &cur->p[cur->n - 1] : NULL;
		if (!l || p.edog || distM(l->lon, l->lat, p.lon, p.lat) >= distDiff || p.t - l->t >= timeDiff * 1000LL) {
			push(cur, &p);
			savePoint(cur, &p);
			kept = 1;
			while (cur->n == 1 && traceCnt > 0 && ntr > traceCnt)
				drop(0, 1);	/* the writable trace is the newest */
		}
	}
	pthread_mutex_unlock(&mu);
	return kept ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint NGE(getWritableTraceId)(JNIEnv *env, jobject thiz)
{
	int id;
	pthread_mutex_lock(&mu);
	id = cur && cur->n ? cur->id : -1;	/* writable once it has its first point */
	pthread_mutex_unlock(&mu);
	return id;
}

JNIEXPORT jboolean NGE(delTrace)(JNIEnv *env, jobject thiz, jint id)
{
	int i, found = 0;
	pthread_mutex_lock(&mu);
	for (i = 0; i < ntr && !found; i++)
		if (tr[i]->id == id) {
			found = tr[i] == cur ? 2 : 1;
			drop(i, 1);
		}
	if (found == 2)
		openTrace();
	pthread_mutex_unlock(&mu);
	return found ? JNI_TRUE : JNI_FALSE;
}

static void fillSummary(JNIEnv *env, jobject s, const Trace *t)
{
	int i, edogs = 0, overs = 0, slams = 0, harsh = 0, scored;
	double m = 0, vmax = 0;
	long long secs = 0;
	jobject tf;
	for (i = 0; i < t->n; i++) {
		const Point *p = &t->p[i];
		if (p->edog) {
			edogs++;
			overs += p->eover != 0;
		}
		if (p->speed > vmax)
			vmax = p->speed;
		if (i) {
			const Point *q = p - 1;
			double dt = (p->t - q->t) / 1000.0, a;
			m += distM(q->lon, q->lat, p->lon, p->lat);
			if (dt > 0) {
				a = (p->speed - q->speed) / dt;
				slams += a <= -3;
				harsh += fabs(a) >= 2;
			}
		}
	}
	if (t->n)
		secs = (t->p[t->n - 1].t - t->p[0].t) / 1000;
	scored = t->n >= 2 && secs > 0;
	SS(s, "traceId", t->id);
	SI(s, "traceByte", t->n * POINT_BYTES);
	SI(s, "uploadByte", t->uploaded * POINT_BYTES);
	SC(s, "uploadOver", t->n > 0 && t->uploaded == t->n);
	SI(s, "tracePointCnt", t->n);
	SI(s, "eDogCnt", edogs);
	SI(s, "overSpeedCnt", overs);
	SI(s, "traceMeter", (int)(m + 0.5));
	SI(s, "timeSecond", (int)secs);
	SC(s, "maxSpeed", (int)(vmax * 3.6 + 0.5));
	SI(s, "traceScore", !scored ? -1 : 100 - 10 * overs - 5 * slams > 0 ? 100 - 10 * overs - 5 * slams : 0);
	SI(s, "oilScore", !scored ? -1 : 100 - 5 * harsh > 0 ? 100 - 5 * harsh : 0);
	SI(s, "slamCount", slams);
	for (i = 0; i < 2; i++) {
		const Point *p = t->n ? &t->p[i ? t->n - 1 : 0] : NULL;
		tf = newObj(env, MODEL "TimeFormat");
		if (p) {
			setTime(env, tf, p);
			SI(s, i ? "endPointCoordX" : "startPointCoordX", p->lon);
			SI(s, i ? "endPointCoordY" : "startPointCoordY", p->lat);
		}
		SO(s, i ? "endTime" : "startTime", "L" MODEL "TimeFormat;", tf);
		(*env)->DeleteLocalRef(env, tf);
	}
}

JNIEXPORT jboolean NGE(getTraceSummary)(JNIEnv *env, jobject thiz, jobjectArray arr, jobject cnt)
{
	int i, k = 0, len;
	if (!arr)
		return JNI_FALSE;
	len = (*env)->GetArrayLength(env, arr);
	pthread_mutex_lock(&mu);
	for (i = 0; i < ntr && k < len; i++)
		if (tr[i]->n) {
			jobject s = newObj(env, MODEL "TraceSummary");
			fillSummary(env, s, tr[i]);
			(*env)->SetObjectArrayElement(env, arr, k++, s);
			(*env)->DeleteLocalRef(env, s);
		}
	pthread_mutex_unlock(&mu);
	if (cnt)
		SI(cnt, "value", k);
	return JNI_TRUE;
}

JNIEXPORT jboolean NGE(getSpecifTraceSummary)(JNIEnv *env, jobject thiz, jint id, jobject s)
{
	Trace *t;
	pthread_mutex_lock(&mu);
	if ((t = find(id)) && s)
		fillSummary(env, s, t);
	pthread_mutex_unlock(&mu);
	return t && s ? JNI_TRUE : JNI_FALSE;
}

static int capOf(JNIEnv *env, jobjectArray arr, jobject in)
{
	int len = arr ? (*env)->GetArrayLength(env, arr) : 0;
	int v = in ? GI(in, "value") : len;
	return v < len ? v : len;
}

/* Hands out the points (and, apart, the edog records) after the last ones handed out for this
 * trace; first restarts from the beginning. */
JNIEXPORT jboolean NGE(getTraceInfo)(JNIEnv *env, jobject thiz, jint id, jobjectArray pts,
		jobjectArray edogs, jobject nPts, jobject nEdogs, jboolean first)
{
	int capP = capOf(env, pts, nPts), capE = capOf(env, edogs, nEdogs), kp = 0, ke = 0;
	Trace *t;
	pthread_mutex_lock(&mu);
	if ((t = find(id))) {
		if (first)
			t->rdPt = t->rdEdog = 0;
		while (kp < capP && t->rdPt < t->n) {
			const Point *p = &t->p[t->rdPt++];
			jobject o = newObj(env, MODEL "PointCoord");
			SI(o, "lon", p->lon);
			SI(o, "latit", p->lat);
			(*env)->SetObjectArrayElement(env, pts, kp++, o);
			(*env)->DeleteLocalRef(env, o);
		}
		while (ke < capE && t->rdEdog < t->n) {
			const Point *p = &t->p[t->rdEdog++];
			jobject o;
			if (!p->edog)
				continue;
			o = newObj(env, MODEL "TraceEdogInfo");
			SI(o, "lon", p->elon);
			SI(o, "latit", p->elat);
			SC(o, "type", p->etype);
			SC(o, "limitSpeed", p->elimit);
			SC(o, "overSpeedFlag", p->eover);
			SC(o, "dataSource", p->esrc);
			(*env)->SetObjectArrayElement(env, edogs, ke++, o);
			(*env)->DeleteLocalRef(env, o);
		}
	}
	pthread_mutex_unlock(&mu);
	if (!t)
		return JNI_FALSE;
	if (nPts)
		SI(nPts, "value", kp);
	if (nEdogs)
		SI(nEdogs, "value", ke);
	return JNI_TRUE;
}

/* Hands out the next points not yet uploaded, of the oldest trace that has some; traceId gets
 * that trace's id. Returns how many. */
JNIEXPORT jint NGE(getTracePoints)(JNIEnv *env, jobject thiz, jobjectArray arr, jint max, jobject traceId)
{
	int i, k = 0, id = -1, cap = arr ? (*env)->GetArrayLength(env, arr) : 0;
	Trace *t = NULL;
	if (max < cap)
		cap = max;
	pthread_mutex_lock(&mu);
	batchId = -1;
	for (i = 0; i < ntr && !t; i++)
		if (tr[i]->uploaded < tr[i]->n)
			t = tr[i];
	while (t && k < cap && t->uploaded + k < t->n) {
		const Point *p = &t->p[t->uploaded + k];
		jobject o = newObj(env, MODEL "TracePointInfo"), x;
		SI(o, "lon", p->lon);
		SI(o, "latit", p->lat);
		SF(o, "altitude", p->alt);
		SF(o, "speed", p->speed);
		SF(o, "direction", p->dir);
		SF(o, "accuary", p->acc);
		SC(o, "starNum", p->star);
		SC(o, "runState", p->run);
		SC(o, "netState", p->net);
		setStr(env, o, "userName", user);
		x = GO(o, "gpsTime", "L" MODEL "TimeFormat;");
		setTime(env, x, p);
		(*env)->DeleteLocalRef(env, x);
		x = GO(o, "sensor", "L" MODEL "SensorInfo;");
		for (i = 0; i < 9; i++)
			SF(x, SENSOR[i], p->sensor[i]);
		(*env)->DeleteLocalRef(env, x);
		(*env)->SetObjectArrayElement(env, arr, k++, o);
		(*env)->DeleteLocalRef(env, o);
	}
	if (k) {
		batchId = id = t->id;
		batchN = k;
	}
	pthread_mutex_unlock(&mu);
	if (k && traceId)
		SI(traceId, "value", id);
	return k;
}

/* Marks the points getTracePoints handed out last as uploaded (ok) or still pending (!ok).
 * false when there is no such batch. */
JNIEXPORT jboolean NGE(notifyUpload)(JNIEnv *env, jobject thiz, jboolean ok)
{
	Trace *t;
	pthread_mutex_lock(&mu);
	t = batchId >= 0 ? find(batchId) : NULL;
	if (t && ok) {
		t->uploaded += batchN;
		if (t->uploaded > t->n)
			t->uploaded = t->n;
		saveUploaded(t);
	}
	batchId = -1;
	pthread_mutex_unlock(&mu);
	return t ? JNI_TRUE : JNI_FALSE;
}

/* ---- edog, data and GPS ---- */

#define GUIDE_RANGE 1000

typedef struct {
	int lon, lat, type, limit;
} Cam;

static Cam *cams;
static int ncam, lastCam = -1;	/* lastCam: the camera reported last, -1 when none was ahead */
static char camFile[1100];
static struct stat camStat;	/* of the file as last read */

/* Whether file has appeared, changed or gone since *last, which it then describes. */
static int changed(const char *file, struct stat *last)
{
	struct stat st;
	if (!*file || stat(file, &st))
		memset(&st, 0, sizeof st);
	if (st.st_ino == last->st_ino && st.st_size == last->st_size
			&& st.st_mtim.tv_sec == last->st_mtim.tv_sec && st.st_mtim.tv_nsec == last->st_mtim.tv_nsec)
		return 0;
	*last = st;
	return 1;
}

/* Reads the cameras again when camFile has changed (callers hold mu). */
static void loadCams(void)
{
	char line[256];
	double lo, la;
	int ty, li, cap = ncam;
	FILE *f;
	if (!changed(camFile, &camStat))
		return;
	ncam = 0;
	lastCam = -1;
	if (!camStat.st_ino || !(f = fopen(camFile, "r")))
		return;
	while (fgets(line, sizeof line, f))
		if (sscanf(line, " %lf , %lf , %d , %d", &lo, &la, &ty, &li) == 4) {
			if (ncam == cap) {
				cap = cap ? cap * 2 : 16;
				cams = realloc(cams, cap * sizeof *cams);
			}
			cams[ncam].lon = (int)lround(lo * 3.6e6);
			cams[ncam].lat = (int)lround(la * 3.6e6);
			cams[ncam].type = ty;
			cams[ncam++].limit = li;
		}
	fclose(f);
}

typedef struct {
	int type;
	char url[512];
} Want;

static jobject dmListener;	/* global ref to the EyeInfoListener given to DMSetCallBack */
static char verFile[1100];
static struct stat verStat;
static Want *wants;
static int nwant, nextWant;
static char asked[512];	/* the file asked for last till DMBlendTopData finds it; "" when none */

/* Queues the wanted files again when verFile has changed (callers hold mu). */
static void loadWants(void)
{
	char line[600];
	int cap = nwant;
	Want w;
	FILE *f;
	if (!changed(verFile, &verStat))
		return;
	nwant = nextWant = 0;
	if (!verStat.st_ino || !(f = fopen(verFile, "r")))
		return;
	while (fgets(line, sizeof line, f))
		if (sscanf(line, " %d , %511s", &w.type, w.url) == 2 && (w.type == 1 || w.type == 3 || w.type == 4)) {
			if (nwant == cap) {
				cap = cap ? cap * 2 : 8;
				wants = realloc(wants, cap * sizeof *wants);
			}
			wants[nwant++] = w;
		}
	fclose(f);
}

/* The next wanted file to ask for, unless one is still waited for (type 0: none). Callers hold mu. */
static Want nextWanted(void)
{
	Want w = { 0 };
	const char *name;
	size_t n;
	loadWants();
	if (*asked || nextWant >= nwant || !dmListener)
		return w;
	w = wants[nextWant++];
	name = strrchr(w.url, '/');
	snprintf(asked, sizeof asked, "%s", name ? name + 1 : w.url);
	n = strlen(asked);
	if (n > 4 && !strcmp(asked + n - 4, ".zip"))
		strcpy(asked + n - 4, ".dat");
	return w;
}

JNIEXPORT jboolean NGE(EDInit)(JNIEnv *env, jobject thiz) { return JNI_TRUE; }
JNIEXPORT void NGE(EDExit)(JNIEnv *env, jobject thiz) {}
JNIEXPORT jboolean NGE(EDSetPlayMode)(JNIEnv *env, jobject thiz, jint mode) { return JNI_TRUE; }
JNIEXPORT void NGE(DMExit)(JNIEnv *env, jobject thiz) {}
JNIEXPORT jboolean NGE(GPSInit)(JNIEnv *env, jobject thiz, jstring path) { return JNI_TRUE; }
JNIEXPORT void NGE(GPSExit)(JNIEnv *env, jobject thiz) {}
JNIEXPORT jboolean NGE(GPSGetGpsInfo)(JNIEnv *env, jobject thiz, jobject gps) { return JNI_TRUE; }
JNIEXPORT jboolean NGE(GPSGetGpsState)(JNIEnv *env, jobject thiz, jobject state) { return JNI_TRUE; }

JNIEXPORT jboolean NGE(DMInit)(JNIEnv *env, jobject thiz, jstring path)
{
	const char *s;
	if (!path)
		return JNI_FALSE;
	s = (*env)->GetStringUTFChars(env, path, NULL);
	pthread_mutex_lock(&mu);
	snprintf(camFile, sizeof camFile, "%s/edog/edogdata.dat", s);
	loadCams();
	snprintf(verFile, sizeof verFile, "%s/top/topvermgr.dat", s);
	memset(&verStat, 0, sizeof verStat);
	asked[0] = 0;
	pthread_mutex_unlock(&mu);
	(*env)->ReleaseStringUTFChars(env, path, s);
	return JNI_TRUE;
}

JNIEXPORT jboolean NGE(DMSetCallBack)(JNIEnv *env, jobject thiz, jobject listener)
{
	pthread_mutex_lock(&mu);
	if (dmListener)
		(*env)->DeleteGlobalRef(env, dmListener);
	dmListener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
	pthread_mutex_unlock(&mu);
	return JNI_TRUE;
}

JNIEXPORT jint NGE(DMGetTopVersionInfo)(JNIEnv *env, jobject thiz, jstring info)
{
	char d[1024], f[1100], *base;
	const char *s;
	size_t n;
	struct stat st;
	if (!info)
		return 0;
	s = (*env)->GetStringUTFChars(env, info, NULL);
	snprintf(d, sizeof d, "%s", s);
	(*env)->ReleaseStringUTFChars(env, info, s);
	for (n = strlen(d); n > 1 && d[n - 1] == '/'; )
		d[--n] = 0;
	base = strrchr(d, '/');
	snprintf(f, sizeof f, "%s/%sidx.dat", d, base ? base + 1 : d);
	return stat(f, &st) == 0 && S_ISREG(st.st_mode) ? 4 : 0;
}

JNIEXPORT jboolean NGE(DMBlendTopData)(JNIEnv *env, jobject thiz, jstring path, jint type)
{
	struct stat st;
	const char *s, *name;
	int ok;
	if (!path)
		return JNI_FALSE;
	s = (*env)->GetStringUTFChars(env, path, NULL);
	ok = stat(s, &st) == 0 && S_ISREG(st.st_mode);
	name = strrchr(s, '/');
	pthread_mutex_lock(&mu);
	if (ok && !strcmp(name ? name + 1 : s, asked))
		asked[0] = 0;	/* the next fix asks for the next file */
	pthread_mutex_unlock(&mu);
	(*env)->ReleaseStringUTFChars(env, path, s);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean NGE(EDGetEdogGuideInfo)(JNIEnv *env, jobject thiz, jint lon, jint lat, jint angle,
		jint speed, jobject text, jobject info)
{
	const double rad = 3.14159265358979323846 / 180 / 3.6e6;	/* of a 1/3,600,000 degree */
	double bd = GUIDE_RANGE;
	char guide[128] = "";
	int i, best = -1, first;
	Cam c;
	Want w;
	jobject listener;
	pthread_mutex_lock(&mu);
	loadCams();
	w = nextWanted();
	listener = w.type ? (*env)->NewLocalRef(env, dmListener) : NULL;
	for (i = 0; i < ncam; i++) {
		double d = distM(lon, lat, cams[i].lon, cams[i].lat);
		double bearing = atan2((cams[i].lon - lon) * cos(lat * rad), cams[i].lat - lat) / rad / 3.6e6;
		/* ahead: bearing - angle within 45 degrees either way */
		if (d <= bd && fabs(fmod(bearing - angle + 720, 360) - 180) >= 135) {
			bd = d;
			best = i;
		}
	}
	first = best >= 0 && best != lastCam;
	lastCam = best;
	if (best >= 0)
		c = cams[best];
	pthread_mutex_unlock(&mu);
	if (best < 0)
		memset(&c, 0, sizeof c);
	if (first && c.limit > 0)
		snprintf(guide, sizeof guide, "前方%d米，限速%d%s", (int)(bd + 0.5), c.limit,
				speed > c.limit ? "，您已超速" : "");
	else if (first)
		snprintf(guide, sizeof guide, "前方%d米有电子眼", (int)(bd + 0.5));
	if (text)
		setStr(env, text, "strValue", guide);
	if (info) {
		SI(info, "eDogType", c.type);
		SI(info, "eDogDist", best < 0 ? 0 : (int)(bd + 0.5));
		SI(info, "eDogLimitSpeed", c.limit);
		SI(info, "vehicleSpeedFlag", c.limit > 0 && speed > c.limit);
		SI(info, "lon", best < 0 ? lon : c.lon);
		SI(info, "latit", best < 0 ? lat : c.lat);
		SZ(info, "collectEdog", first);
	}
	if (listener) {	/* last: an exception it throws goes on to the caller */
		jclass lc = (*env)->GetObjectClass(env, listener);
		jstring url = (*env)->NewStringUTF(env, w.url);
		(*env)->CallBooleanMethod(env, listener, (*env)->GetMethodID(env, lc, "onDownloadData",
				"(Ljava/lang/String;I)Z"), url, w.type);
	}
	return best < 0 ? JNI_FALSE : JNI_TRUE;	/* none: the main screen shows the speed instead */
}

JNIEXPORT jboolean NGE(GPSEncryptGpsCoord)(JNIEnv *env, jobject thiz, jint lon, jint lat,
		jobject outLon, jobject outLat)
{
	if (outLon)
		SI(outLon, "value", lon);
	if (outLat)
		SI(outLat, "value", lat);
	return JNI_TRUE;
}

/* ---- TTS: a tone for each text, played back through NativeGpsEngine.PlaySound ---- */

#define RATE 16000
#define QMAX 64

static JavaVM *jvm;
static jobject engine;	/* global ref to the NativeGpsEngine that create() was called on */
static jmethodID playSound;
static pthread_mutex_t tq = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t tcv = PTHREAD_COND_INITIALIZER;
static int qChars[QMAX], qLevel[QMAX], qHead, qn;

static void *speaker(void *arg)
{
	JNIEnv *env;
	if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL))
		return NULL;
	for (;;) {
		int chars, level, i, n;
		short *pcm;
		jbyteArray a;
		jobject e;
		pthread_mutex_lock(&tq);
		while (!qn)
			pthread_cond_wait(&tcv, &tq);
		chars = qChars[qHead];
		level = qLevel[qHead];
		qHead = (qHead + 1) % QMAX;
		qn--;
		e = (*env)->NewLocalRef(env, engine);
		pthread_mutex_unlock(&tq);
		n = chars * RATE / 10;
		pcm = malloc(n * sizeof *pcm);
		for (i = 0; i < n; i++)
			pcm[i] = (short)(8000 * sin(2 * 3.14159265358979323846 * 440 * i / RATE));
		a = (*env)->NewByteArray(env, n * 2);
		(*env)->SetByteArrayRegion(env, a, 0, n * 2, (const jbyte *)pcm);	/* little-endian, as PCM wants */
		free(pcm);
		(*env)->CallVoidMethod(env, e, playSound, a, n * 2, level);
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, a);
		(*env)->DeleteLocalRef(env, e);
	}
	return NULL;
}

JNIEXPORT void NGE(create)(JNIEnv *env, jobject thiz)
{
	static pthread_t t;
	jclass c = (*env)->GetObjectClass(env, thiz);
	pthread_mutex_lock(&tq);
	if (engine)
		(*env)->DeleteGlobalRef(env, engine);
	engine = (*env)->NewGlobalRef(env, thiz);
	playSound = (*env)->GetMethodID(env, c, "PlaySound", "([BII)V");
	if (!jvm && !(*env)->GetJavaVM(env, &jvm))
		pthread_create(&t, NULL, speaker, NULL);
	pthread_mutex_unlock(&tq);
	(*env)->DeleteLocalRef(env, c);
}

JNIEXPORT jboolean NGE(TTSInit)(JNIEnv *env, jobject thiz, jobject opt)
{
	if (opt) {
		volume = GI(opt, "volumnValue");
		mute = GZ(opt, "volumnMute");
	}
	return JNI_TRUE;
}
JNIEXPORT void NGE(TTSExit)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void NGE(TTSAddPlayContent)(JNIEnv *env, jobject thiz, jstring text, jint level)
{
	int chars = text ? (*env)->GetStringLength(env, text) : 0;
	pthread_mutex_lock(&tq);
	if (chars && !mute && volume > 0 && engine && qn < QMAX) {
		qChars[(qHead + qn) % QMAX] = chars;
		qLevel[(qHead + qn++) % QMAX] = level;
		pthread_cond_signal(&tcv);
	}
	pthread_mutex_unlock(&tq);
}
JNIEXPORT void NGE(TTSPlayTTSVoice)(JNIEnv *env, jobject thiz, jlong id) {}
JNIEXPORT void NGE(TTSRegTTSVoice)(JNIEnv *env, jobject thiz, jlong id, jstring text) {}
JNIEXPORT void NGE(TTSSetMuteVolumn)(JNIEnv *env, jobject thiz, jboolean b) { mute = b; }
JNIEXPORT jboolean NGE(TTSIsMuteVolumn)(JNIEnv *env, jobject thiz) { return mute ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT void NGE(TTSSetVolumn)(JNIEnv *env, jobject thiz, jint v) { volume = v; }
JNIEXPORT jint NGE(TTSGetVolumn)(JNIEnv *env, jobject thiz) { return volume; }
JNIEXPORT void NGE(TTSSetSoundSpeed)(JNIEnv *env, jobject thiz, jint speed) {}
JNIEXPORT void NGE(TTSSetPlayRole)(JNIEnv *env, jobject thiz, jint r) { role = r; }
JNIEXPORT jint NGE(TTSGetPlayRole)(JNIEnv *env, jobject thiz) { return role; }
JNIEXPORT void NGE(TTSStopPlay)(JNIEnv *env, jobject thiz, jint stage, jboolean all) {}
