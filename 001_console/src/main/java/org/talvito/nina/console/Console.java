/*
 * Builds a table of console commands from the Spring context at startup and runs typed lines
 * against it. The first word of a line picks a command and the remaining words become its string
 * arguments. Command beans go into the table as they are. Public ConsoleCommand methods of
 * ConsoleBean beans are wrapped in MethodCommand, which converts each argument to the method's
 * parameter type and invokes the method on the bean the context holds. Spring sets the context
 * through setApplicationContext before it calls init, and init needs it. start reads lines until
 * end of input and prints each failure; for an unknown name it also lists every command.
 */
package org.talvito.nina.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.TypeMismatchException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.talvito.nina.console.exception.CommandException;

/**
 * Runs the console commands of the Spring context, typed one a line: Command beans, and the
 * {@link ConsoleCommand} methods of {@link ConsoleBean} beans.
 */
public class Console implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    /**
     * A TreeMap keeps the names sorted, so the listing in start comes out alphabetically. A later
     * put under a name already taken replaces the earlier command, so a ConsoleCommand method wins
     * over a Command bean of the same name.
     */
    private final Map<String, Command> commands = new TreeMap<String, Command>();

    /**
     * Gathers the commands of the context by name.
     */
    @PostConstruct
    protected void init() {
        for (Command command : applicationContext.getBeansOfType(Command.class).values()) {
            commands.put(command.name(), command);
        }
        for (Object bean : applicationContext.getBeansWithAnnotation(ConsoleBean.class).values()) {
            // Annotations are read on the bean's own class; the call goes through the proxy.
            for (Method method : AopUtils.getTargetClass(bean).getMethods()) {
                // getMethods returns only public methods, inherited ones included, so a non-public
                // annotated method never becomes a command.
                ConsoleCommand consoleCommand = method.getAnnotation(ConsoleCommand.class);
                if (consoleCommand != null) {
                    // The method found on the target class is matched to the one callable on the
                    // bean's own class, so invoking it on a proxy still runs the proxy's
                    // interceptors.
                    Method invocable = AopUtils.selectInvocableMethod(method, bean.getClass());
                    commands.put(consoleCommand.name(), new MethodCommand(bean, invocable, consoleCommand));
                }
            }
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * Executes one line: the first word names the command, the rest are its arguments.
     *
     * @param line the typed line
     * @return the command's outcome
     */
    public boolean execute(String line) throws CommandException {
        // Trimming and then splitting on runs of whitespace turns "add 2  40" into [add, 2, 40]. A
        // blank line yields a single empty word, which is then looked up as the name "".
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0]);
        if (command == null) {
            throw new CommandException("Unknown command [" + words[0] + "]");
        }
        return command.execute(Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Reads and executes lines until end of input, printing failures.
     *
     * @param in the input to read
     */
    public void start(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped here, so they never reach execute as a command named by
                // an empty word.
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    if (!execute(line)) {
                        System.out.println("Command failed: " + line);
                    }
                }
                catch (CommandException e) {
                    System.out.println(e.getMessage());
                    // The split is done again to tell an unknown name from other failures; the
                    // whole command list is printed only for an unknown name.
                    if (!commands.containsKey(line.trim().split("\\s+")[0])) {
                        for (Command command : commands.values()) {
                            System.out.println("  " + command.name() + "\t" + command.description());
                        }
                    }
                }
            }
        }
        catch (IOException e) {
            // A read error leaves the loop as an UncheckedIOException, while a false result or a
            // CommandException is printed and reading goes on.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A {@link ConsoleCommand} method as a Command; arguments are converted to the parameter types.
     */
    private static class MethodCommand implements Command {

        private final Object bean;

        private final Method method;

        private final ConsoleCommand consoleCommand;

        MethodCommand(Object bean, Method method, ConsoleCommand consoleCommand) {
            this.bean = bean;
            this.method = method;
            this.consoleCommand = consoleCommand;
        }

        @Override
        public String name() {
            return consoleCommand.name();
        }

        @Override
        public String description() {
            return consoleCommand.description();
        }

        @Override
        public boolean execute(String[] cmdArgs) throws CommandException {
            // The argument count must match exactly, so "add 1" against add(int, long) fails with
            // "takes 2 arguments".
            Class<?>[] types = method.getParameterTypes();
            if (cmdArgs.length != types.length) {
                throw new CommandException("Command [" + name() + "] takes " + types.length + " arguments");
            }
            // A new converter on each call turns every word into its parameter type, for example
            // "40" into a long 40. The word "one" for an int raises TypeMismatchException, which
            // is reported as a CommandException.
            SimpleTypeConverter converter = new SimpleTypeConverter();
            Object[] args = new Object[types.length];
            try {
                for (int i = 0; i < types.length; i++) {
                    args[i] = converter.convertIfNecessary(cmdArgs[i], types[i]);
                }
            }
            catch (TypeMismatchException e) {
                throw new CommandException("Command [" + name() + "]: " + e.getMessage(), e);
            }
            try {
                Object result = method.invoke(bean, args);
                // A method whose return type is not primitive boolean, void included, succeeds
                // once it returns; for a boolean method its own result is the outcome.
                return method.getReturnType() != boolean.class || (Boolean) result;
            }
            catch (InvocationTargetException e) {
                // The method's own exception becomes the cause instead of the reflection wrapper,
                // so callers can test its type.
                throw new CommandException("Command [" + name() + "] failed: " + e.getTargetException(),
                        e.getTargetException());
            }
            catch (IllegalAccessException e) {
                throw new CommandException("Command [" + name() + "] failed: " + e, e);
            }
        }
    }
}
