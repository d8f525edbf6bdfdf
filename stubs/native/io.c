/*
 * Stand-in for the engine platform library's part behind com.telteza.io (libLauncher.so): the
 * natives of socket (options), serversocket, datagram, host (DNS), http, sms, comm/usb, debug
 * and SerialStack. This machine is a device without serial or USB ports, SMS or server sockets:
 * those natives fail with -1 or an IOException. Networking uses the OS where the Java side hands
 * over what it needs (the datagram's own DatagramSocket, names and DNS packets).
 */
#include <jni.h>
#include <arpa/inet.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

static void throwIO(JNIEnv *env, const char *msg)
{
	jclass c = (*env)->FindClass(env, "java/io/IOException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

/* ---- socket: options are kept per fd, as the Java side hands no OS handle ---- */

#define MAXOPTS 64
static struct { jint fd, option, value; int used; } opts[MAXOPTS];

JNIEXPORT void JNICALL Java_com_telteza_io_socket_setSockOpt0(JNIEnv *env, jobject self, jint fd, jint option, jint value)
{
	int i, free_slot = -1;
	for (i = 0; i < MAXOPTS; i++) {
		if (opts[i].used && opts[i].fd == fd && opts[i].option == option) {
			opts[i].value = value;
			return;
		}
		if (!opts[i].used && free_slot < 0)
			free_slot = i;
	}
	if (free_slot < 0)	/* full: the entry of an older socket gives way */
		free_slot = (unsigned) fd % MAXOPTS;
	opts[free_slot].fd = fd;
	opts[free_slot].option = option;
	opts[free_slot].value = value;
	opts[free_slot].used = 1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_socket_getSockOpt0(JNIEnv *env, jobject self, jint fd, jint option)
{
	int i;
	for (i = 0; i < MAXOPTS; i++)
		if (opts[i].used && opts[i].fd == fd && opts[i].option == option)
			return opts[i].value;
	return -1;
}

/* ---- serversocket: no listening sockets on this device ---- */

JNIEXPORT jint JNICALL Java_com_telteza_io_serversocket_sockopen(JNIEnv *env, jobject self, jint port, jint timeout)
{
	throwIO(env, "server socket not available on this device");
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_serversocket_sockaccept(JNIEnv *env, jobject self, jint fd)
{
	return -1;
}

JNIEXPORT void JNICALL Java_com_telteza_io_serversocket_sockclose(JNIEnv *env, jobject self, jint fd)
{
}

/* ---- datagram: answers from the object's own DatagramSocket (field mSocket) ---- */

static jobject dgSocket(JNIEnv *env, jobject self)
{
	jclass c = (*env)->GetObjectClass(env, self);
	jfieldID f = (*env)->GetFieldID(env, c, "mSocket", "Ljava/net/DatagramSocket;");
	return f == NULL ? NULL : (*env)->GetObjectField(env, self, f);
}

static jint callInt(JNIEnv *env, jobject o, const char *name)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jmethodID m = (*env)->GetMethodID(env, c, name, "()I");
	return m == NULL ? -1 : (*env)->CallIntMethod(env, o, m);
}

JNIEXPORT jint JNICALL Java_com_telteza_io_datagram_getHost0(JNIEnv *env, jobject self, jint fd)
{
	jobject s = dgSocket(env, self), a;
	jbyteArray b;
	jbyte ip[4];
	if (s == NULL)
		return -1;
	a = (*env)->CallObjectMethod(env, s, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s),
		"getLocalAddress", "()Ljava/net/InetAddress;"));
	if (a == NULL)
		return -1;
	b = (*env)->CallObjectMethod(env, a, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, a),
		"getAddress", "()[B"));
	if (b == NULL || (*env)->GetArrayLength(env, b) != 4)
		return -1;
	(*env)->GetByteArrayRegion(env, b, 0, 4, ip);
	return (jint)(((ip[0] & 0xff) << 24) | ((ip[1] & 0xff) << 16) | ((ip[2] & 0xff) << 8) | (ip[3] & 0xff));
}

JNIEXPORT jint JNICALL Java_com_telteza_io_datagram_getPort0(JNIEnv *env, jobject self, jint fd)
{
	jobject s = dgSocket(env, self);
	return s == NULL ? -1 : callInt(env, s, "getLocalPort");
}

JNIEXPORT jint JNICALL Java_com_telteza_io_datagram_getNominalLengthx(JNIEnv *env, jobject self, jint fd)
{
	jobject s = dgSocket(env, self);
	if (s == NULL) {
		throwIO(env, "datagram socket closed");
		return -1;
	}
	return callInt(env, s, "getReceiveBufferSize");
}

/* ---- host: IPv4 as big-endian int, DNS servers from /etc/resolv.conf, DNS packets ---- */

JNIEXPORT jint JNICALL Java_com_telteza_io_host_convert(JNIEnv *env, jclass cls, jstring ip)
{
	struct in_addr a;
	const char *s = (*env)->GetStringUTFChars(env, ip, NULL);
	int ok = s != NULL && inet_pton(AF_INET, s, &a) == 1;
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, ip, s);
	return ok ? (jint)ntohl(a.s_addr) : -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_host_getDNSServerIP(JNIEnv *env, jclass cls, jint idx)
{
	char line[256], addr[64];
	struct in_addr a;
	int n = 0;
	jint ret = -1;
	FILE *f = fopen("/etc/resolv.conf", "r");
	if (f == NULL)
		return -1;
	while (ret == -1 && fgets(line, sizeof line, f) != NULL)
		if (sscanf(line, " nameserver %63s", addr) == 1 && inet_pton(AF_INET, addr, &a) == 1 && n++ == idx)
			ret = (jint)ntohl(a.s_addr);
	fclose(f);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_host_getDefaultDNSServerIP(JNIEnv *env, jclass cls)
{
	return Java_com_telteza_io_host_getDNSServerIP(env, cls, 0);
}

JNIEXPORT jlong JNICALL Java_com_telteza_io_host_getDNSTimeout(JNIEnv *env, jclass cls)
{
	return 5; /* seconds */
}

#define MAXHOSTS 16
static struct { char name[128]; jint ip; time_t until; } hosts[MAXHOSTS];

JNIEXPORT jint JNICALL Java_com_telteza_io_host_getSavedIP(JNIEnv *env, jclass cls, jstring host)
{
	int i;
	jint ret = -1;
	const char *s = (*env)->GetStringUTFChars(env, host, NULL);
	if (s == NULL)
		return -1;
	for (i = 0; i < MAXHOSTS; i++)
		if (hosts[i].until > time(NULL) && strcmp(hosts[i].name, s) == 0)
			ret = hosts[i].ip;
	(*env)->ReleaseStringUTFChars(env, host, s);
	return ret;
}

JNIEXPORT void JNICALL Java_com_telteza_io_host_addIntoHostTable(JNIEnv *env, jclass cls, jstring host, jintArray ip, jintArray ttl, jint count)
{
	int i, slot = 0;
	jint ip0, ttl0;
	const char *s;
	if (count <= 0)
		return;
	(*env)->GetIntArrayRegion(env, ip, 0, 1, &ip0);
	(*env)->GetIntArrayRegion(env, ttl, 0, 1, &ttl0);
	s = (*env)->GetStringUTFChars(env, host, NULL);
	if (s == NULL)
		return;
	for (i = 0; i < MAXHOSTS; i++) {	/* same name, else the entry that expires first */
		if (strcmp(hosts[i].name, s) == 0) {
			slot = i;
			break;
		}
		if (hosts[i].until < hosts[slot].until)
			slot = i;
	}
	snprintf(hosts[slot].name, sizeof hosts[slot].name, "%s", s);
	hosts[slot].ip = ip0;
	hosts[slot].until = time(NULL) + ttl0;
	(*env)->ReleaseStringUTFChars(env, host, s);
}

static unsigned short dnsId = 0x1234;

JNIEXPORT jint JNICALL Java_com_telteza_io_host_mkquery(JNIEnv *env, jclass cls, jstring host, jbyteArray data, jint len)
{
	unsigned char q[512];
	int n = 12, k;
	const char *s = (*env)->GetStringUTFChars(env, host, NULL), *p, *dot;
	if (s == NULL)
		return -1;
	memset(q, 0, 12);
	dnsId++;
	q[0] = dnsId >> 8; q[1] = dnsId & 0xff;
	q[2] = 0x01;		/* recursion desired */
	q[5] = 1;		/* one question */
	for (p = s; *p && n < 500; p = *dot ? dot + 1 : dot) {
		dot = strchr(p, '.');
		if (dot == NULL)
			dot = p + strlen(p);
		k = dot - p;
		if (k == 0 || k > 63 || n + k + 1 > 500)
			break;
		q[n++] = k;
		memcpy(q + n, p, k);
		n += k;
	}
	k = *p != 0;
	(*env)->ReleaseStringUTFChars(env, host, s);
	if (k || n == 12)
		return -1;
	q[n++] = 0;
	q[n++] = 0; q[n++] = 1;	/* type A */
	q[n++] = 0; q[n++] = 1;	/* class IN */
	if (n > len)
		return -1;
	(*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *)q);
	return n;
}

static int skipName(const unsigned char *d, int len, int i)
{
	while (i < len) {
		if ((d[i] & 0xc0) == 0xc0)
			return i + 2;
		if (d[i] == 0)
			return i + 1;
		i += d[i] + 1;
	}
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_host_analysisWithTTL(JNIEnv *env, jclass cls, jstring host, jbyteArray data, jint len, jintArray iparr, jintArray ttlarr)
{
	unsigned char d[1024];
	int i = 12, qd, an, count = 0, max, type, cls_, rdlen;
	jint ip, ttl;
	if (len < 12 || len > (jint)sizeof d)
		return -1;
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)d);
	if (!(d[2] & 0x80) || (d[3] & 0x0f) != 0)	/* not an answer, or an error code */
		return -1;
	qd = (d[4] << 8) | d[5];
	an = (d[6] << 8) | d[7];
	max = (*env)->GetArrayLength(env, iparr);
	while (qd-- > 0 && i >= 0)
		i = (i = skipName(d, len, i)) < 0 ? -1 : i + 4;
	while (an-- > 0 && i >= 0 && count < max) {
		if ((i = skipName(d, len, i)) < 0 || i + 10 > len)
			break;
		type = (d[i] << 8) | d[i + 1];
		cls_ = (d[i + 2] << 8) | d[i + 3];
		ttl = (jint)(((unsigned)d[i + 4] << 24) | (d[i + 5] << 16) | (d[i + 6] << 8) | d[i + 7]);
		rdlen = (d[i + 8] << 8) | d[i + 9];
		i += 10;
		if (i + rdlen > len)
			break;
		if (type == 1 && cls_ == 1 && rdlen == 4) {
			ip = (jint)(((unsigned)d[i] << 24) | (d[i + 1] << 16) | (d[i + 2] << 8) | d[i + 3]);
			(*env)->SetIntArrayRegion(env, iparr, count, 1, &ip);
			(*env)->SetIntArrayRegion(env, ttlarr, count, 1, &ttl);
			count++;
		}
		i += rdlen;
	}
	return count > 0 ? count : -1;
}

/* ---- http: network present when an interface other than loopback is up ---- */

JNIEXPORT jint JNICALL Java_com_telteza_io_http_checkNetwork0(JNIEnv *env, jobject self)
{
	struct ifaddrs *l, *a;
	int up = 0;
	if (getifaddrs(&l) != 0) {
		throwIO(env, "cannot read network interfaces");
		return 0;
	}
	for (a = l; a != NULL; a = a->ifa_next)
		if ((a->ifa_flags & IFF_UP) && !(a->ifa_flags & IFF_LOOPBACK))
			up = 1;
	freeifaddrs(l);
	return up;
}

/* ---- sms: no SMS on this device ---- */

JNIEXPORT jint JNICALL Java_com_telteza_io_sms_open0(JNIEnv *env, jobject self, jstring id, jint mode)
{
	throwIO(env, "SMS not available on this device");
	return -1;
}

JNIEXPORT void JNICALL Java_com_telteza_io_sms_close0(JNIEnv *env, jobject self, jint fd)
{
}

JNIEXPORT jint JNICALL Java_com_telteza_io_sms_recv0(JNIEnv *env, jobject self, jint fd, jbyteArray addr, jbyteArray data, jint len, jbyteArray date)
{
	throwIO(env, "SMS not available on this device");
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_sms_send0(JNIEnv *env, jobject self, jstring id, jstring addr, jbyteArray data, jint len)
{
	throwIO(env, "SMS not available on this device");
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_sms_getMaximumLength0(JNIEnv *env, jobject self, jstring id)
{
	throwIO(env, "SMS not available on this device");
	return -1;
}

/* ---- comm (and usb): no serial or USB port on this device ---- */

JNIEXPORT jint JNICALL Java_com_telteza_io_comm_getPortID0(JNIEnv *env, jobject self, jstring type, jint port)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_comm_SIOOpen0(JNIEnv *env, jobject self, jint port, jstring options)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_comm_SIOReceive0(JNIEnv *env, jobject self, jint fd, jbyteArray b, jint off, jint len)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_comm_SIOTransmit0(JNIEnv *env, jobject self, jint fd, jbyteArray b, jint off, jint len)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_comm_SIOAvailable0(JNIEnv *env, jobject self, jint fd)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_comm_SIOClose0(JNIEnv *env, jobject self, jint fd)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_comm_control0(JNIEnv *env, jobject self, jint fd, jint cmd, jobject data, jobject rdata)
{
	return -1;
}

/* ---- debug: the platform's debug output is this process's System.out ---- */

JNIEXPORT void JNICALL Java_com_telteza_io_InnerDebugOutputStream_putc(JNIEnv *env, jclass cls, jint c)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jclass ps = (*env)->GetObjectClass(env, out);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "write", "(I)V"), c);
	if (!(*env)->ExceptionCheck(env))
		(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "flush", "()V"));
}

/* ---- SerialStack: no serial line to the host ---- */

JNIEXPORT jint JNICALL Java_com_telteza_io_SerialStack_getExitAppID(JNIEnv *env, jclass cls)
{
	throwIO(env, "serial stack not available on this device");
	return -1;
}

JNIEXPORT jint JNICALL Java_com_telteza_io_SerialStack_nativeSerialOpen(JNIEnv *env, jclass cls, jint flags, jstring device)
{
	throwIO(env, "serial port not available on this device");
	return -1;
}

JNIEXPORT void JNICALL Java_com_telteza_io_SerialStack_nativeSerialClose(JNIEnv *env, jclass cls, jint fd)
{
}

JNIEXPORT jint JNICALL Java_com_telteza_io_SerialStack_nativeSerialWrite(JNIEnv *env, jclass cls, jint fd, jbyteArray data, jint len)
{
	throwIO(env, "serial port not available on this device");
	return -1;
}
