// Stand-in for the language runtime's exception for a when without a matching branch.
package errors;

public final class UnknownStateException extends RuntimeException {
}
