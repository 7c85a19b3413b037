package org.talvito.nina.console.exception;

/**
 * A console command failed: an unknown name, wrong arguments, or the command's own failure.
 */
public class CommandException extends Exception {

    /**
     * Fixed serial version. The class adds no fields.
     */
    private static final long serialVersionUID = 1L;

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
