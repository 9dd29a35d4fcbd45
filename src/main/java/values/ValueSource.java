/*
 * Immutable holder tying a SourceOwner to a Provider and a ScopeHolder; the constructor stores the
 * three references as given, without checks.
 */
package values;

import descriptors.ScopeHolder;

import providers.Provider;

public final class ValueSource {
    public final SourceOwner owner;
    public final Provider provider;
    public final ScopeHolder scope;

    public ValueSource(SourceOwner owner, Provider provider, ScopeHolder scope) {
        this.owner = owner;
        this.provider = provider;
        this.scope = scope;
    }
}
