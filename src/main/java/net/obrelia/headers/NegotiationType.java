package net.obrelia.headers;

/**
 * Negotiation types for how to establish a connection to an
 * endpoint.
 */
@Deprecated
public enum NegotiationType {
    /**
     * Deprecated. New code should not depend on these two values.
     */
    TLS,
    PLAINTEXT
}
