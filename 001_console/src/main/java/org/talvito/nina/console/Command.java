package org.talvito.nina.console;

import org.talvito.nina.console.exception.CommandException;

/**
 * A console command identified by name; execute receives only the arguments and reports its
 * outcome as a boolean, failures as CommandException.
 */
public interface Command {
    /**
     * Returns name of the command.
     * @return name of the command
     */
    String name();

    /**
     * Returns description of the command.
     * @return description of the command
     */
    String description();

    /**
     * Executes the command with the given arguments.
     * @param cmdArgs command arguments
     */
    boolean execute(String[] cmdArgs) throws CommandException;
}
