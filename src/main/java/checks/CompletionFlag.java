/*
 * Mutable one-bit state that a request's reply path and its timeout both check and set.
 */
package checks;

/**
 * Set once a request has been answered or has timed out, whichever comes first.
 */
public final class CompletionFlag {
    public boolean completed;
}
