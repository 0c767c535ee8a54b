/*
 * Mutable static fields shared across the app: templates with %s placeholders, a PEM CA
 * certificate, and two connection flags.
 */
package io.github.norvedor.openvpnssl.util;

/** The app's settings and templates, and the connection state that OpenVPNService sets. */
public class AppConfig {
    /** The version that the About page's version line is formatted with. */
    public static String versionName = "1.0";

    public static String serverName;

    /** The SSL tunnel's line: the payload, sent as the SNI, then the server. */
    public static String logFile = "sni=%s connect=%s:443";

    /** OpenVPN's client config: server, server, username, password, CA certificate. */
    public static String configFile = "client\n"
            + "dev tun\n"
            + "proto tcp\n"
            + "remote %s 443\n"
            + "verify-x509-name %s name\n"
            + "<auth-user-pass>\n%s\n%s\n</auth-user-pass>\n"
            + "<ca>\n%s</ca>\n";

    /**
     * Ends in a newline, so as configFile's last argument it leaves "</ca>" on a line of its own,
     * the exact close line that ConfigParser requires.
     */
    public static String keyFile = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBPjCB8aADAgECAhRMBndfbMvvq+WeRj+Eg9z9lfLQDTAFBgMrZXAwFTETMBEG\n"
            + "A1UEAwwKU1NMIFZQTiBDQTAeFw0yNjEyMTYwNzA3MDBaFw0zNjEyMTMwNzA3MDBa\n"
            + "MBUxEzARBgNVBAMMClNTTCBWUE4gQ0EwKjAFBgMrZXADIQCb/pjhT5nFPS0MXUdr\n"
            + "IX/PSMeQgE9G+Tys4FyYzTrjv6NTMFEwHQYDVR0OBBYEFHBxU9LSCp1zd6PyUgym\n"
            + "CKrAeYjrMB8GA1UdIwQYMBaAFHBxU9LSCp1zd6PyUgymCKrAeYjrMA8GA1UdEwEB\n"
            + "/wQFMAMBAf8wBQYDK2VwA0EAmw9nAMO0VewutVeXs5gF7nDPuyfTz5/Rd2O+EBkA\n"
            + "5SCYCQWbtOf0bbzr30Z81JtbEL4YkjTb9AhEsezPnFk4BA==\n"
            + "-----END CERTIFICATE-----\n";

    /**
     * initialized means an engine process has been started, and loaded means its output showed the
     * connected line; both are volatile because the engine's reader thread writes them.
     */
    public static volatile boolean initialized;
    public static volatile boolean loaded;
}
