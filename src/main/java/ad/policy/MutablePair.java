/*
 * Pair of two public, mutable values whose equality and hash are computed from both members.
 */
package ad.policy;

public final class MutablePair<F, S> {
    public F first;
    public S second;

    public MutablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof  MutablePair) {
            try {
                // Generic types are erased at runtime, so any MutablePair is compared by its members'
                // equals.
                MutablePair<F, S> p = (MutablePair<F, S>) o;
                // Type arguments are not checked, so two pairs holding equal members are equal
                // whatever their declared types.
                return first.equals(p.first) && second.equals(p.second);
            } catch (ClassCastException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Combines the member hashes as 17*31 + h1, then times 31 + h2; for hashes 1 and 2 this is
        // 528*31 + 2 = 16370. Changing a member after storing the pair in a hashed collection
        // changes this value, so the entry can no longer be found.
        int result = 17;
        result = 31 * result + first.hashCode();
        result = 31 * result + second.hashCode();
        return result;
    }
}
