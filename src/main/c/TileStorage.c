/*
 * libTileStorage: natives of com.evrovan.map.mobile.storage.TileManager.
 *
 * Tile store: init0(dir) names a folder; addTile0/getTile0 keep each tile in <dir>/<type>/<level>/<x>_<y>.
 * Registered city-pack files are listed one path a line in <dir>/citypacks (slot = line number, an empty
 * line is a freed slot); getTile0 also looks up geo tiles (type 0) in them.
 *
 * City-pack file (.smap). Every int is 4 bytes, little-endian.
 *   0    "SMAP"
 *   4    city name, UTF-8, NUL padded, 256 bytes
 *   260  version, e.g. "v20110421", NUL padded, 64 bytes
 *   324  admin code
 *   328  centre x, 332 centre y (map coordinates)
 *   336  expected level (-1: none)
 *   340  reserved (0)
 *   344  header size H (header = bytes [0, H))
 *   348  start level S, 352 level count N
 *   356  tile index entries E
 *   360  N level bounds of 4 ints: left, top, right, bottom (tile x/y; top >= bottom)
 *   360+16N  E index entries of 3 ints: offset, length, stored (1 when the tile's bytes are in this file)
 *            in level order, each level row by row from bottom to top, each row from left to right;
 *            length 0 means the tile is not in the pack.
 *   H    tile data at the entries' offsets.
 * A downloaded pack starts as the remote header with every stored flag cleared (addCity0); each tile
 * is written at its own offset and flagged, so a complete local file equals the remote one.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define FIXED 360
#define MAX_CITIES 256
#define FN(name) Java_com_evrovan_map_mobile_storage_TileManager_##name

static char *dir;
static char *cities[MAX_CITIES];
static int cityCount;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int rd(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24; }
static void wr(unsigned char *p, int v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

static int mkdirs(const char *path) {
	char buf[4096];
	snprintf(buf, sizeof buf, "%s", path);
	for (char *p = buf + 1; *p; p++) {
		if (*p == '/') { *p = 0; mkdir(buf, 0777); *p = '/'; }
	}
	return mkdir(buf, 0777) == 0 || errno == EEXIST;
}

static void saveCities(void) {
	if (!dir) return;
	char path[4096];
	snprintf(path, sizeof path, "%s/citypacks", dir);
	FILE *f = fopen(path, "w");
	if (!f) return;
	for (int i = 0; i < cityCount; i++) fprintf(f, "%s\n", cities[i] ? cities[i] : "");
	fclose(f);
}

static void loadCities(void) {
	for (int i = 0; i < cityCount; i++) free(cities[i]);
	cityCount = 0;
	char path[4096], line[4096];
	snprintf(path, sizeof path, "%s/citypacks", dir);
	FILE *f = fopen(path, "r");
	if (!f) return;
	while (cityCount < MAX_CITIES && fgets(line, sizeof line, f)) {
		line[strcspn(line, "\n")] = 0;
		cities[cityCount++] = line[0] ? strdup(line) : NULL;
	}
	fclose(f);
}

static int findCity(const char *path) {
	for (int i = 0; i < cityCount; i++)
		if (cities[i] && strcmp(cities[i], path) == 0) return i;
	return -1;
}

static int registerCity(const char *path) {
	pthread_mutex_lock(&lock);
	int slot = findCity(path);
	if (slot < 0 && cityCount < MAX_CITIES) {
		slot = cityCount;
		cities[cityCount++] = strdup(path);
		saveCities();
	}
	pthread_mutex_unlock(&lock);
	return slot;
}

/* A city file opened for reading its header: the fixed part and the level bounds. */
typedef struct {
	int fd;
	unsigned char fixed[FIXED];
	int start, count, entries, size;
	unsigned char *bounds;
} City;

static int openCity(City *c, const char *path, int writable) {
	c->bounds = NULL;
	c->fd = open(path, writable ? O_RDWR : O_RDONLY);
	if (c->fd < 0) return 0;
	if (pread(c->fd, c->fixed, FIXED, 0) == FIXED && memcmp(c->fixed, "SMAP", 4) == 0) {
		c->size = rd(c->fixed + 344);
		c->start = rd(c->fixed + 348);
		c->count = rd(c->fixed + 352);
		c->entries = rd(c->fixed + 356);
		if (c->count >= 0 && c->count < 64 && c->entries >= 0
				&& c->size == FIXED + 16 * c->count + 12 * c->entries) {
			c->bounds = malloc(16 * c->count + 1);
			if (pread(c->fd, c->bounds, 16 * c->count, FIXED) == 16 * c->count) return 1;
			free(c->bounds);
			c->bounds = NULL;
		}
	}
	close(c->fd);
	return 0;
}

static void closeCity(City *c) {
	free(c->bounds);
	close(c->fd);
}

/* File offset of the index entry of tile (level, x, y), or -1 when the pack does not hold it. */
static long entryPos(City *c, int level, int x, int y) {
	long idx = 0;
	for (int l = 0; l < c->count; l++) {
		unsigned char *b = c->bounds + 16 * l;
		int left = rd(b), top = rd(b + 4), right = rd(b + 8), bottom = rd(b + 12);
		long w = right - left + 1, h = top - bottom + 1;
		if (w < 0 || h < 0) return -1;
		if (c->start + l == level) {
			if (x < left || x > right || y < bottom || y > top) return -1;
			idx += (long)(y - bottom) * w + (x - left);
			return idx < c->entries ? FIXED + 16L * c->count + 12 * idx : -1;
		}
		idx += w * h;
	}
	return -1;
}

/* Reads the entry of a tile: sets offset, length, stored; returns 0 when there is none. */
static int readEntry(City *c, int level, int x, int y, long *pos, int *off, int *len, int *stored) {
	unsigned char e[12];
	*pos = entryPos(c, level, x, y);
	if (*pos < 0 || pread(c->fd, e, 12, *pos) != 12) return 0;
	*off = rd(e); *len = rd(e + 4); *stored = rd(e + 8);
	return 1;
}

static jbyteArray readBytes(JNIEnv *env, int fd, int off, int len) {
	if (len <= 0) return NULL;
	char *buf = malloc(len);
	jbyteArray arr = NULL;
	if (buf && pread(fd, buf, len, off) == len) {
		arr = (*env)->NewByteArray(env, len);
		if (arr) (*env)->SetByteArrayRegion(env, arr, 0, len, (jbyte *)buf);
	}
	free(buf);
	return arr;
}

/* Calls f on every index entry (offset, length, stored); stops and returns 0 when f does. */
static int eachEntry(City *c, int (*f)(void *, int, int, int), void *arg) {
	unsigned char e[12];
	for (int i = 0; i < c->entries; i++) {
		if (pread(c->fd, e, 12, FIXED + 16L * c->count + 12L * i) != 12) return 0;
		if (!f(arg, rd(e), rd(e + 4), rd(e + 8))) return 0;
	}
	return 1;
}

static int sumLength(void *arg, int off, int len, int stored) { *(long *)arg += len; return 1; }
static int countStored(void *arg, int off, int len, int stored) { *(int *)arg += stored && len > 0; return 1; }

static const char *str(JNIEnv *env, jstring s) { return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL; }
static void unstr(JNIEnv *env, jstring s, const char *c) { if (c) (*env)->ReleaseStringUTFChars(env, s, c); }

static jobject newObject(JNIEnv *env, const char *cls, const char **fields, const int *values, int n) {
	jclass k = (*env)->FindClass(env, cls);
	if (!k) return NULL;
	jobject o = (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V"));
	for (int i = 0; o && i < n; i++)
		(*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, fields[i], "I"), values[i]);
	return o;
}

/* ---- tile store ---- */

JNIEXPORT void JNICALL FN(init0)(JNIEnv *env, jclass cls, jstring jdir) {
	const char *d = str(env, jdir);
	if (!d) return;
	pthread_mutex_lock(&lock);
	if (!dir || strcmp(dir, d) != 0) {
		free(dir);
		dir = strdup(d);
		mkdirs(dir);
		loadCities();
	}
	pthread_mutex_unlock(&lock);
	unstr(env, jdir, d);
}

static void tilePath(char *buf, size_t n, int type, int level, int x, int y) {
	snprintf(buf, n, "%s/%d/%d/%d_%d", dir, type, level, x, y);
}

JNIEXPORT jbyteArray JNICALL FN(getTile0__IIII)(JNIEnv *env, jclass cls, jint type, jint level, jint x, jint y) {
	char path[4096];
	struct stat st;
	if (dir) {
		tilePath(path, sizeof path, type, level, x, y);
		int fd = open(path, O_RDONLY);
		if (fd >= 0) {
			jbyteArray arr = fstat(fd, &st) == 0 ? readBytes(env, fd, 0, (int)st.st_size) : NULL;
			close(fd);
			if (arr) return arr;
		}
	}
	if (type != 0) return NULL;
	for (int i = 0;; i++) {
		pthread_mutex_lock(&lock);
		int more = i < cityCount;
		if (more && cities[i]) snprintf(path, sizeof path, "%s", cities[i]); else path[0] = 0;
		pthread_mutex_unlock(&lock);
		if (!more) return NULL;
		City c;
		if (!path[0] || !openCity(&c, path, 0)) continue;
		long pos; int off, len, stored;
		jbyteArray arr = readEntry(&c, level, x, y, &pos, &off, &len, &stored) && stored
				? readBytes(env, c.fd, off, len) : NULL;
		closeCity(&c);
		if (arr) return arr;
	}
}

JNIEXPORT jboolean JNICALL FN(addTile0__IIII_3B)(JNIEnv *env, jclass cls, jint type, jint level, jint x, jint y, jbyteArray tile) {
	char path[4096], tmp[4200];
	if (!dir || !tile) return JNI_FALSE;
	snprintf(path, sizeof path, "%s/%d/%d", dir, type, level);
	if (!mkdirs(path)) return JNI_FALSE;
	tilePath(path, sizeof path, type, level, x, y);
	snprintf(tmp, sizeof tmp, "%s.tmp", path);
	jsize len = (*env)->GetArrayLength(env, tile);
	jbyte *data = (*env)->GetByteArrayElements(env, tile, NULL);
	FILE *f = fopen(tmp, "wb");
	int ok = f && fwrite(data, 1, len, f) == (size_t)len;
	if (f && fclose(f) != 0) ok = 0;
	(*env)->ReleaseByteArrayElements(env, tile, data, JNI_ABORT);
	/* The rename makes the tile appear whole to a getTile0 running at the same time. */
	if (ok && rename(tmp, path) == 0) return JNI_TRUE;
	unlink(tmp);
	return JNI_FALSE;
}

/* ---- city-pack files ---- */

JNIEXPORT jint JNICALL FN(addCity0)(JNIEnv *env, jclass cls, jstring jpath, jbyteArray header) {
	if (!jpath || !header) return -1;
	jsize n = (*env)->GetArrayLength(env, header);
	if (n < FIXED) return -1;
	unsigned char *h = malloc(n);
	(*env)->GetByteArrayRegion(env, header, 0, n, (jbyte *)h);
	int count = rd(h + 352), entries = rd(h + 356);
	int slot = -1;
	if (memcmp(h, "SMAP", 4) == 0 && rd(h + 344) == n && count >= 0 && entries >= 0
			&& n == FIXED + 16 * count + 12 * entries) {
		for (int i = 0; i < entries; i++) wr(h + FIXED + 16 * count + 12 * i + 8, 0);
		const char *path = str(env, jpath);
		FILE *f = fopen(path, "wb");
		int ok = f && fwrite(h, 1, n, f) == (size_t)n;
		if (f && fclose(f) != 0) ok = 0;
		if (ok) slot = registerCity(path);
		unstr(env, jpath, path);
	}
	free(h);
	return slot;
}

JNIEXPORT jboolean JNICALL FN(addTile0__IIIII_3B)(JNIEnv *env, jclass cls, jint slot, jint adminCode, jint level, jint x, jint y, jbyteArray tile) {
	char path[4096];
	pthread_mutex_lock(&lock);
	int known = slot >= 0 && slot < cityCount && cities[slot];
	if (known) snprintf(path, sizeof path, "%s", cities[slot]);
	pthread_mutex_unlock(&lock);
	City c;
	if (!known || !tile || !openCity(&c, path, 1)) return JNI_FALSE;
	long pos; int off, len, stored, ok = 0;
	jsize n = (*env)->GetArrayLength(env, tile);
	if (readEntry(&c, level, x, y, &pos, &off, &len, &stored) && len == n) {
		jbyte *data = (*env)->GetByteArrayElements(env, tile, NULL);
		unsigned char one[4];
		wr(one, 1);
		ok = pwrite(c.fd, data, n, off) == n && pwrite(c.fd, one, 4, pos + 8) == 4;
		(*env)->ReleaseByteArrayElements(env, tile, data, JNI_ABORT);
	}
	closeCity(&c);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* Opens the city file named by jpath; on failure returns 0 and releases the name. */
static int openNamed(JNIEnv *env, jstring jpath, City *c, int writable) {
	const char *path = str(env, jpath);
	int ok = path && openCity(c, path, writable);
	unstr(env, jpath, path);
	return ok;
}

JNIEXPORT jobject JNICALL FN(getLayerStartAndCountFromCityFile0)(JNIEnv *env, jclass cls, jstring jpath) {
	City c;
	if (!openNamed(env, jpath, &c, 0)) return NULL;
	const char *f[] = {"offset", "length"};
	int v[] = {c.start, c.count};
	closeCity(&c);
	return newObject(env, "com/evrovan/map/mobile/storage/TileManager$OffsetAndLength", f, v, 2);
}

JNIEXPORT jobject JNICALL FN(getCityBoundFromCityFile0)(JNIEnv *env, jclass cls, jint adminCode, jint level, jstring jpath) {
	City c;
	if (!openNamed(env, jpath, &c, 0)) return NULL;
	int l = level - c.start, v[4];
	if (l >= 0 && l < c.count)
		for (int i = 0; i < 4; i++) v[i] = rd(c.bounds + 16 * l + 4 * i);
	closeCity(&c);
	if (l < 0 || l >= c.count) return NULL;
	const char *f[] = {"left", "top", "right", "bottom"};
	return newObject(env, "com/evrovan/map/mobile/storage/CityBound", f, v, 4);
}

JNIEXPORT jobject JNICALL FN(getCityCenterFromFile0)(JNIEnv *env, jclass cls, jstring jpath) {
	City c;
	if (!openNamed(env, jpath, &c, 0)) return NULL;
	const char *f[] = {"x", "y"};
	int v[] = {rd(c.fixed + 328), rd(c.fixed + 332)};
	closeCity(&c);
	return newObject(env, "com/evrovan/map/mobile/storage/TileManager$Coordinate", f, v, 2);
}

JNIEXPORT jint JNICALL FN(getExpectLayerFromCityFile0)(JNIEnv *env, jclass cls, jstring jpath) {
	City c;
	if (!openNamed(env, jpath, &c, 0)) return -1;
	int level = rd(c.fixed + 336);
	closeCity(&c);
	return level;
}

JNIEXPORT jint JNICALL FN(getTileDataTotalSize0)(JNIEnv *env, jclass cls, jstring jpath) {
	City c;
	long total = 0;
	if (!openNamed(env, jpath, &c, 0)) return -1;
	int ok = eachEntry(&c, sumLength, &total);
	closeCity(&c);
	return ok ? (jint)total : -1;
}

JNIEXPORT jint JNICALL FN(getTileCountFromCityFile0)(JNIEnv *env, jclass cls, jstring jpath) {
	City c;
	int count = 0;
	if (!openNamed(env, jpath, &c, 0)) return -1;
	int ok = eachEntry(&c, countStored, &count);
	closeCity(&c);
	return ok ? count : -1;
}

JNIEXPORT jint JNICALL FN(tryoutTileFromCityFile0)(JNIEnv *env, jclass cls, jstring jpath, jint adminCode, jint level, jint x, jint y) {
	City c;
	long pos; int off, len, stored = 0;
	if (!openNamed(env, jpath, &c, 0)) return 0;
	if (!readEntry(&c, level, x, y, &pos, &off, &len, &stored)) stored = 0;
	closeCity(&c);
	return stored;
}

JNIEXPORT jobject JNICALL FN(getTileOffsetAndLengthFromCityFile0)(JNIEnv *env, jclass cls, jstring jpath, jint adminCode, jint level, jint x, jint y) {
	City c;
	long pos; int v[2], stored, found;
	if (!openNamed(env, jpath, &c, 0)) return NULL;
	found = readEntry(&c, level, x, y, &pos, &v[0], &v[1], &stored) && v[1] > 0;
	closeCity(&c);
	const char *f[] = {"offset", "length"};
	return found ? newObject(env, "com/evrovan/map/mobile/storage/TileManager$OffsetAndLength", f, v, 2) : NULL;
}

JNIEXPORT jboolean JNICALL FN(setCityFileName0)(JNIEnv *env, jclass cls, jint slot, jstring jname) {
	const char *name = str(env, jname);
	int ok = 0;
	pthread_mutex_lock(&lock);
	if (name && slot >= 0 && slot < cityCount) {
		free(cities[slot]);
		/* "\0" (modified UTF-8 C0 80) frees the slot. */
		cities[slot] = name[0] && strcmp(name, "\xC0\x80") != 0 ? strdup(name) : NULL;
		saveCities();
		ok = 1;
	}
	pthread_mutex_unlock(&lock);
	unstr(env, jname, name);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(setAdminCode0)(JNIEnv *env, jclass cls, jstring jpath, jint adminCode) {
	City c;
	unsigned char v[4];
	if (!openNamed(env, jpath, &c, 1)) return JNI_FALSE;
	wr(v, adminCode);
	int ok = pwrite(c.fd, v, 4, 324) == 4;
	closeCity(&c);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* Every stored tile lies inside the file. */
static int storedInFile(void *arg, int off, int len, int stored) {
	return !stored || len <= 0 || (off >= 0 && (long)off + len <= *(long *)arg);
}

JNIEXPORT jboolean JNICALL FN(checkCityFile0)(JNIEnv *env, jclass cls, jstring jpath) {
	City c;
	struct stat st;
	if (!openNamed(env, jpath, &c, 0)) return JNI_FALSE;
	long size = fstat(c.fd, &st) == 0 ? (long)st.st_size : 0;
	int ok = size >= c.size && eachEntry(&c, storedInFile, &size);
	closeCity(&c);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL FN(getCityNameFromCityFile0)(JNIEnv *env, jclass cls, jstring jpath) {
	City c;
	if (!openNamed(env, jpath, &c, 0)) return NULL;
	jsize n = strnlen((char *)c.fixed + 4, 256);
	jbyteArray arr = (*env)->NewByteArray(env, n);
	if (arr) (*env)->SetByteArrayRegion(env, arr, 0, n, (jbyte *)c.fixed + 4);
	closeCity(&c);
	return arr;
}

JNIEXPORT jstring JNICALL FN(getVersionFromCityFile0)(JNIEnv *env, jclass cls, jstring jpath) {
	City c;
	char v[65];
	if (!openNamed(env, jpath, &c, 0)) return NULL;
	memcpy(v, c.fixed + 260, 64);
	v[64] = 0;
	closeCity(&c);
	return (*env)->NewStringUTF(env, v);
}

JNIEXPORT jint JNICALL FN(getCityFilePathOffset0)(JNIEnv *env, jclass cls, jstring jpath) {
	const char *path = str(env, jpath);
	pthread_mutex_lock(&lock);
	int slot = path ? findCity(path) : -1;
	pthread_mutex_unlock(&lock);
	unstr(env, jpath, path);
	return slot;
}

typedef struct { JNIEnv *env; jobject listener; jmethodID set; long total, done; } Progress;

static int reportTile(void *arg, int off, int len, int stored) {
	Progress *p = arg;
	if (!stored || len <= 0) return 1;
	p->done++;
	return p->listener == NULL || ((*p->env)->CallBooleanMethod(p->env, p->listener, p->set, (jlong)p->total, (jlong)p->done)
			&& !(*p->env)->ExceptionCheck(p->env));
}

/* Imports a pack found on the card: checks every tile, reporting (tiles, tiles done), then registers it. */
JNIEXPORT jboolean JNICALL FN(unPack0)(JNIEnv *env, jclass cls, jstring jpack, jstring jopenDir, jobject listener) {
	if (!FN(checkCityFile0)(env, cls, jpack)) return JNI_FALSE;
	City c;
	if (!openNamed(env, jpack, &c, 0)) return JNI_FALSE;
	Progress p = {env, listener, NULL, 0, 0};
	if (listener) p.set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "setProgress", "(JJ)Z");
	int tiles = 0, ok = (!listener || p.set) && eachEntry(&c, countStored, &tiles);
	p.total = tiles;
	ok = ok && eachEntry(&c, reportTile, &p);
	if (ok && p.total == 0 && listener) ok = (*env)->CallBooleanMethod(env, listener, p.set, (jlong)0, (jlong)0);
	closeCity(&c);
	if (!ok) return JNI_FALSE;
	const char *path = str(env, jpack);
	int slot = registerCity(path);
	unstr(env, jpack, path);
	return slot >= 0 ? JNI_TRUE : JNI_FALSE;
}
