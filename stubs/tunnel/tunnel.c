/*
 * Stand-in for the tunnel engine, which moves packets between the VPN tunnel and the proxy; no
 * served package does that. This one only keeps the tunnel descriptor and the proxy it was given,
 * and closes the descriptor when stopped.
 */
#include <stdio.h>
#include <unistd.h>
#include "tunnel.h"

static int tunnel_fd = -1;
static char tunnel_proxy[300];

void tunnel_start(int fd, const char *host, int port, const char *type) {
    tunnel_stop();
    tunnel_fd = fd;
    snprintf(tunnel_proxy, sizeof tunnel_proxy, "%s://%s:%d", type, host, port);
}

void tunnel_stop(void) {
    if (tunnel_fd >= 0) {
        close(tunnel_fd);
    }
    tunnel_fd = -1;
    tunnel_proxy[0] = '\0';
}
