/* Stand-in for the tunnel engine that moves packets between the VPN tunnel and the proxy. */
#ifndef FPROXY_TUNNEL_H
#define FPROXY_TUNNEL_H

void tunnel_start(int fd, const char *host, int port, const char *type);
void tunnel_stop(void);

#endif
