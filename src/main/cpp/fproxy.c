/*
 * libfproxy: the native engine behind com.jalvator.fproxy.jni.JniConfig.
 *
 * Keeps the settings in a file under the app's files directory, asks the proxy provider over HTTP,
 * starts the app's services and hands the VPN tunnel to the tunnel engine. The provider's address
 * ("host:port") comes from the system property fproxy.provider, else the environment variable
 * FPROXY_PROVIDER, else PROVIDER_DEFAULT.
 */
#include <ctype.h>
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#include "tunnel.h"

#define JNI(name) Java_com_jalvator_fproxy_jni_JniConfig_##name
#define PROVIDER_DEFAULT "api.proxy-provider.example:80"
#define VPN_SERVICE "com/jalvator/fproxy/service/VATProxyService"
#define ROTATE_SERVICE "com/jalvator/fproxy/service/RotateProxyService"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject app_context;
static char settings_path[1024];

static char api_key[256];
static int key_valid = -1; /* -1: the provider has not been asked about this key yet */
static char location[512]; /* the stored Location JSON, empty when none */
static char proxy_type[32];
static int countdown_time_change;
static int auto_ip_change, auto_reconnect_current_proxy, auto_reconnect_if_reboot;

static char *waiting_proxy; /* given by the provider, waiting for the tunnel */
static char *current_proxy; /* carried by the tunnel */
static int connected, rotating;

static jmethodID method(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID id = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

static void copy_string(JNIEnv *env, jstring value, char *out, size_t size) {
    out[0] = '\0';
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

static void save_settings(void) {
    FILE *file = fopen(settings_path, "w");
    if (file == NULL) {
        return;
    }
    fprintf(file, "api_key=%s\nlocation=%s\nproxy_type=%s\ncountdown_time_change=%d\n", api_key, location,
            proxy_type, countdown_time_change);
    fprintf(file, "auto_ip_change=%d\nauto_reconnect_current_proxy=%d\nauto_reconnect_if_reboot=%d\n",
            auto_ip_change, auto_reconnect_current_proxy, auto_reconnect_if_reboot);
    fclose(file);
}

/* Keeps the application context of the given one and loads the settings from its files directory. */
static void load_settings(JNIEnv *env, jobject context) {
    jobject app = (*env)->CallObjectMethod(env, context,
            method(env, context, "getApplicationContext", "()Landroid/content/Context;"));
    if (app_context != NULL) {
        (*env)->DeleteGlobalRef(env, app_context);
    }
    app_context = (*env)->NewGlobalRef(env, app);

    jobject dir = (*env)->CallObjectMethod(env, context, method(env, context, "getFilesDir", "()Ljava/io/File;"));
    jstring path = (*env)->CallObjectMethod(env, dir, method(env, dir, "getAbsolutePath", "()Ljava/lang/String;"));
    char dir_path[900];
    copy_string(env, path, dir_path, sizeof dir_path);
    snprintf(settings_path, sizeof settings_path, "%s/fproxy_settings", dir_path);

    /* The default proxy type is the first entry of R.array.proxy_type. */
    jclass array_ids = (*env)->FindClass(env, "com/jalvator/fproxy/R$array");
    jint proxy_type_id = (*env)->GetStaticIntField(env, array_ids,
            (*env)->GetStaticFieldID(env, array_ids, "proxy_type", "I"));
    jobject resources = (*env)->CallObjectMethod(env, context,
            method(env, context, "getResources", "()Landroid/content/res/Resources;"));
    jobjectArray types = (*env)->CallObjectMethod(env, resources,
            method(env, resources, "getStringArray", "(I)[Ljava/lang/String;"), proxy_type_id);
    copy_string(env, (*env)->GetObjectArrayElement(env, types, 0), proxy_type, sizeof proxy_type);

    api_key[0] = '\0';
    location[0] = '\0';
    countdown_time_change = 60;
    auto_ip_change = auto_reconnect_current_proxy = auto_reconnect_if_reboot = 0;
    key_valid = -1;

    FILE *file = fopen(settings_path, "r");
    if (file == NULL) {
        return;
    }
    char line[1024];
    while (fgets(line, sizeof line, file) != NULL) {
        line[strcspn(line, "\n")] = '\0';
        char *value = strchr(line, '=');
        if (value == NULL) {
            continue;
        }
        *value++ = '\0';
        if (strcmp(line, "api_key") == 0) {
            snprintf(api_key, sizeof api_key, "%s", value);
        } else if (strcmp(line, "location") == 0) {
            snprintf(location, sizeof location, "%s", value);
        } else if (strcmp(line, "proxy_type") == 0) {
            snprintf(proxy_type, sizeof proxy_type, "%s", value);
        } else if (strcmp(line, "countdown_time_change") == 0) {
            countdown_time_change = atoi(value);
        } else if (strcmp(line, "auto_ip_change") == 0) {
            auto_ip_change = atoi(value);
        } else if (strcmp(line, "auto_reconnect_current_proxy") == 0) {
            auto_reconnect_current_proxy = atoi(value);
        } else if (strcmp(line, "auto_reconnect_if_reboot") == 0) {
            auto_reconnect_if_reboot = atoi(value);
        }
    }
    fclose(file);
}

/* The string value of a field of a flat JSON object, empty when the field is missing. */
static void json_string(const char *json, const char *name, char *out, size_t size) {
    char key[64];
    size_t length = 0;
    snprintf(key, sizeof key, "\"%s\"", name);
    const char *p = json != NULL ? strstr(json, key) : NULL;
    if (p != NULL && (p = strchr(p + strlen(key), '"')) != NULL) {
        for (p++; *p != '\0' && *p != '"' && length + 1 < size; p++) {
            if (*p == '\\' && p[1] != '\0') {
                p++;
            }
            out[length++] = *p;
        }
    }
    out[length] = '\0';
}

static int json_int(const char *json, const char *name) {
    char key[64];
    snprintf(key, sizeof key, "\"%s\"", name);
    const char *p = strstr(json, key);
    return p != NULL && (p = strchr(p, ':')) != NULL ? atoi(p + 1) : 0;
}

static void url_encode(const char *in, char *out, size_t size) {
    size_t length = 0;
    for (; *in != '\0' && length + 4 < size; in++) {
        unsigned char c = (unsigned char) *in;
        if (isalnum(c) || c == '-' || c == '_' || c == '.' || c == '~') {
            out[length++] = (char) c;
        } else {
            length += snprintf(out + length, size - length, "%%%02X", c);
        }
    }
    out[length] = '\0';
}

/* GETs path from the provider: the body, with the HTTP status in *status, or NULL when unreachable. */
static char *provider_get(JNIEnv *env, const char *path, int *status) {
    char host[256], port[16] = "80";
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring property = (*env)->CallStaticObjectMethod(env, system,
            (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, "fproxy.provider"));
    copy_string(env, property, host, sizeof host);
    if (host[0] == '\0') {
        snprintf(host, sizeof host, "%s", getenv("FPROXY_PROVIDER") != NULL ? getenv("FPROXY_PROVIDER") : PROVIDER_DEFAULT);
    }
    char *colon = strrchr(host, ':');
    if (colon != NULL) {
        *colon = '\0';
        snprintf(port, sizeof port, "%s", colon + 1);
    }

    struct addrinfo hints = {0}, *address;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &address) != 0) {
        return NULL;
    }
    int fd = socket(address->ai_family, address->ai_socktype, address->ai_protocol);
    struct timeval timeout = {10, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
    if (fd < 0 || connect(fd, address->ai_addr, address->ai_addrlen) != 0) {
        if (fd >= 0) {
            close(fd);
        }
        freeaddrinfo(address);
        return NULL;
    }
    freeaddrinfo(address);

    char request[1536];
    int length = snprintf(request, sizeof request, "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n", path, host);
    size_t used = 0, capacity = 4096;
    char *response = malloc(capacity);
    ssize_t n = send(fd, request, length, 0) == length ? 1 : -1;
    while (n > 0) {
        if (capacity - used < 2048) {
            response = realloc(response, capacity *= 2);
        }
        n = recv(fd, response + used, capacity - used - 1, 0);
        used += n > 0 ? (size_t) n : 0;
    }
    close(fd);
    response[used] = '\0';
    char *body = strstr(response, "\r\n\r\n");
    if (n < 0 || body == NULL || sscanf(response, "HTTP/%*s %d", status) != 1) {
        free(response);
        return NULL;
    }
    memmove(response, body + 4, strlen(body + 4) + 1);
    return response;
}

/*
 * Asks the provider for the key's "current" or a "new" proxy for the stored location and type:
 * its JSON, or NULL with a ProxyException carrying the provider's message pending.
 */
static char *request_proxy(JNIEnv *env, const char *kind) {
    char key[800], type[100], path[1200], message[512];
    url_encode(api_key, key, sizeof key);
    url_encode(proxy_type, type, sizeof type);
    snprintf(path, sizeof path, "/%s?key=%s&location=%d&type=%s", kind, key, json_int(location, "id"), type);
    int status = 0;
    char *body = provider_get(env, path, &status);
    if (body != NULL && status == 200) {
        return body;
    }
    json_string(body, "message", message, sizeof message);
    if (message[0] == '\0') {
        snprintf(message, sizeof message, "%s", body != NULL ? "The proxy provider refused the request." : "Cannot reach the proxy provider.");
    }
    free(body);
    (*env)->ThrowNew(env, (*env)->FindClass(env, "com/jalvator/fproxy/exception/ProxyException"), message);
    return NULL;
}

static jobject service_intent(JNIEnv *env, const char *service) {
    jclass intent = (*env)->FindClass(env, "android/content/Intent");
    return (*env)->NewObject(env, intent,
            (*env)->GetMethodID(env, intent, "<init>", "(Landroid/content/Context;Ljava/lang/Class;)V"),
            app_context, (*env)->FindClass(env, service));
}

static void start_service(JNIEnv *env, const char *service) {
    (*env)->CallObjectMethod(env, app_context,
            method(env, app_context, "startService", "(Landroid/content/Intent;)Landroid/content/ComponentName;"),
            service_intent(env, service));
}

/* The proxy waits for VATProxyService, which hands it to the tunnel in connectProxy. */
static jstring connect_through_tunnel(JNIEnv *env, char *proxy) {
    pthread_mutex_lock(&lock);
    free(waiting_proxy);
    waiting_proxy = proxy;
    jstring json = (*env)->NewStringUTF(env, proxy);
    pthread_mutex_unlock(&lock);
    start_service(env, VPN_SERVICE);
    return json;
}

JNIEXPORT void JNICALL JNI(init)(JNIEnv *env, jclass cls, jobject context) {
    load_settings(env, context);
}

JNIEXPORT jstring JNICALL JNI(getCurrentApiKey)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, api_key);
}

JNIEXPORT void JNICALL JNI(updateCurrentApiKey)(JNIEnv *env, jclass cls, jstring value) {
    char key[sizeof api_key];
    copy_string(env, value, key, sizeof key);
    if (strcmp(key, api_key) != 0) {
        strcpy(api_key, key);
        key_valid = -1;
    }
    save_settings();
}

JNIEXPORT jboolean JNICALL JNI(isApiKeyValid)(JNIEnv *env, jclass cls) {
    if (api_key[0] == '\0') {
        return JNI_FALSE;
    }
    if (key_valid < 0) {
        char key[800], path[900];
        int status = 0;
        url_encode(api_key, key, sizeof key);
        snprintf(path, sizeof path, "/key?key=%s", key);
        char *body = provider_get(env, path, &status);
        key_valid = body != NULL && status == 200;
        free(body);
    }
    return key_valid ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL JNI(getLocations0)(JNIEnv *env, jclass cls) {
    int status = 0;
    char *body = provider_get(env, "/locations", &status);
    jstring json = (*env)->NewStringUTF(env, body != NULL && status == 200 ? body : "[]");
    free(body);
    return json;
}

JNIEXPORT jstring JNICALL JNI(currentLocation0)(JNIEnv *env, jclass cls) {
    return location[0] != '\0' ? (*env)->NewStringUTF(env, location) : NULL;
}

JNIEXPORT void JNICALL JNI(updateLocation0)(JNIEnv *env, jclass cls, jstring json) {
    copy_string(env, json, location, sizeof location);
    save_settings();
}

JNIEXPORT jstring JNICALL JNI(getCurrentProxyType)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, proxy_type);
}

JNIEXPORT void JNICALL JNI(updateProxyType)(JNIEnv *env, jclass cls, jstring value) {
    copy_string(env, value, proxy_type, sizeof proxy_type);
    save_settings();
}

JNIEXPORT jint JNICALL JNI(getCountdownTimeChange)(JNIEnv *env, jclass cls) {
    return countdown_time_change;
}

JNIEXPORT void JNICALL JNI(setCountdownTimeChange)(JNIEnv *env, jclass cls, jint value) {
    countdown_time_change = value;
    save_settings();
}

JNIEXPORT jboolean JNICALL JNI(isAutoIPChange)(JNIEnv *env, jclass cls) {
    return auto_ip_change ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL JNI(setAutoIPChange)(JNIEnv *env, jclass cls, jboolean value) {
    auto_ip_change = value;
    save_settings();
}

JNIEXPORT jboolean JNICALL JNI(isAutoReconnectCurrentProxy)(JNIEnv *env, jclass cls) {
    return auto_reconnect_current_proxy ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL JNI(setAutoReconnectCurrentProxy)(JNIEnv *env, jclass cls, jboolean value) {
    auto_reconnect_current_proxy = value;
    save_settings();
}

JNIEXPORT jboolean JNICALL JNI(isAutoReconnectIfReboot)(JNIEnv *env, jclass cls) {
    return auto_reconnect_if_reboot ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL JNI(setAutoReconnectIfReboot)(JNIEnv *env, jclass cls, jboolean value) {
    auto_reconnect_if_reboot = value;
    save_settings();
}

static jobject vpn_prepare(JNIEnv *env, jobject activity) {
    jclass vpn = (*env)->FindClass(env, "android/net/VpnService");
    return (*env)->CallStaticObjectMethod(env, vpn,
            (*env)->GetStaticMethodID(env, vpn, "prepare", "(Landroid/content/Context;)Landroid/content/Intent;"), activity);
}

JNIEXPORT jboolean JNICALL JNI(canConnectProxy)(JNIEnv *env, jclass cls, jobject activity) {
    return vpn_prepare(env, activity) == NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL JNI(connectCurrentProxy0)(JNIEnv *env, jclass cls, jobject activity) {
    char *proxy = request_proxy(env, "current");
    if (proxy == NULL) {
        return NULL;
    }
    jobject permission_request = vpn_prepare(env, activity);
    if (permission_request != NULL) {
        free(proxy);
        (*env)->CallVoidMethod(env, activity, method(env, activity, "startActivityForResult", "(Landroid/content/Intent;I)V"),
                permission_request, 0);
        return NULL;
    }
    return connect_through_tunnel(env, proxy);
}

JNIEXPORT jstring JNICALL JNI(connectNewProxy0)(JNIEnv *env, jclass cls) {
    char *proxy = request_proxy(env, "new");
    return proxy != NULL ? connect_through_tunnel(env, proxy) : NULL;
}

JNIEXPORT void JNICALL JNI(connectProxy)(JNIEnv *env, jclass cls, jobject service, jobject builder) {
    pthread_mutex_lock(&lock);
    char *proxy = waiting_proxy;
    waiting_proxy = NULL;
    pthread_mutex_unlock(&lock);

    jobject tunnel = NULL;
    if (proxy == NULL) {
        /* Not started by the app (the device booted, or Android restarted the sticky service). */
        load_settings(env, service);
        if (auto_reconnect_if_reboot) {
            proxy = request_proxy(env, "current");
        }
    }
    if (proxy != NULL) {
        tunnel = (*env)->CallObjectMethod(env, builder,
                method(env, builder, "establish", "()Landroid/os/ParcelFileDescriptor;"));
    }
    /* The engine keeps its own copy of the tunnel's descriptor. */
    int fd = -1;
    if (!(*env)->ExceptionCheck(env) && tunnel != NULL) {
        fd = dup((*env)->CallIntMethod(env, tunnel, method(env, tunnel, "getFd", "()I")));
        (*env)->CallVoidMethod(env, tunnel, method(env, tunnel, "close", "()V"));
    }
    if ((*env)->ExceptionCheck(env) || fd < 0) {
        (*env)->ExceptionClear(env);
        if (fd >= 0) {
            close(fd);
        }
        free(proxy);
        (*env)->CallVoidMethod(env, service, method(env, service, "stopSelf", "()V"));
        return;
    }

    char host[300];
    json_string(proxy, "ip", host, sizeof host);
    char *colon = strrchr(host, ':');
    int port = 0;
    if (colon != NULL) {
        *colon = '\0';
        port = atoi(colon + 1);
    }
    pthread_mutex_lock(&lock);
    tunnel_start(fd, host, port, proxy_type);
    free(current_proxy);
    current_proxy = proxy;
    connected = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL JNI(isProxyConnected)(JNIEnv *env, jclass cls) {
    return connected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL JNI(getCurrentProxyInfo0)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jstring json = connected ? (*env)->NewStringUTF(env, current_proxy) : NULL;
    pthread_mutex_unlock(&lock);
    return json;
}

JNIEXPORT void JNICALL JNI(disconnectProxy)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    tunnel_stop();
    free(current_proxy);
    free(waiting_proxy);
    current_proxy = waiting_proxy = NULL;
    connected = 0;
    pthread_mutex_unlock(&lock);
    if (app_context != NULL) {
        (*env)->CallBooleanMethod(env, app_context,
                method(env, app_context, "stopService", "(Landroid/content/Intent;)Z"), service_intent(env, VPN_SERVICE));
    }
}

JNIEXPORT void JNICALL JNI(connectRotateProxy)(JNIEnv *env, jclass cls) {
    rotating = 1;
    start_service(env, ROTATE_SERVICE);
}

JNIEXPORT void JNICALL JNI(stopRotateProxy)(JNIEnv *env, jclass cls) {
    rotating = 0;
}

JNIEXPORT jboolean JNICALL JNI(isAutoIPChangeRunning)(JNIEnv *env, jclass cls) {
    return rotating ? JNI_TRUE : JNI_FALSE;
}
