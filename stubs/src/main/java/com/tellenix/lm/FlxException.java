// Stand-in for the maker's separate low-level library com.tellenix.lm, which cannot be had:
// only the members the SDK calls, written from its callers.
package com.tellenix.lm;

/**
 * Checked exception of the library. The message is the key (or text) it was made with; the
 * arguments, if any, are kept beside it.
 */
public class FlxException extends Exception {
    private final Object[] arguments;

    public FlxException(String key) {
        this(key, null);
    }

    public FlxException(String key, Object[] arguments) {
        super(key);
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    /** Wraps a cause; a wrapped FlxException keeps its key and arguments. */
    public FlxException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.arguments = cause instanceof FlxException ? ((FlxException) cause).getArguments() : new Object[0];
    }

    /** Never null: an exception made without arguments returns an empty array. */
    public Object[] getArguments() {
        return arguments;
    }
}
