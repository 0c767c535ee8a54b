package io.github.norvedor.openvpnssl.core;

interface VpnServiceInterface {
    void disconnect(boolean replaceConnection);
}
