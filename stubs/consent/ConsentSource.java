// Stand-in for the analytics library's consent source, written as one code character.
package consent;

public enum ConsentSource {
    UNSET,
    TCF,
    API,
    MANIFEST,
    INITIALIZATION;

    public char code() {
        return (char) ('0' + ordinal());
    }
}
