/*
 * Tests Console against a real annotation context. Calc is a ConsoleBean that a name-based
 * auto-proxy creator wraps with a counting interceptor, and Echo is a plain Command bean. Each
 * test builds a fresh context in setUp and closes it in tearDown. The tests drive the console
 * either through execute or through start over an in-memory stream.
 */
package org.talvito.nina.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.framework.autoproxy.BeanNameAutoProxyCreator;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.talvito.nina.console.exception.CommandException;

public class ConsoleTest {

    @ConsoleBean
    public static class Calc {

        long sum;

        @ConsoleCommand(name = "add", description = "adds two numbers")
        public void add(int a, long b) {
            // An int plus a long gives a long, so "add 2 40" stores 42L.
            sum = a + b;
        }

        @ConsoleCommand(name = "boom")
        public boolean boom() {
            throw new IllegalStateException("boom");
        }
    }

    public static class Echo implements Command {

        @Override
        public String name() {
            return "echo";
        }

        @Override
        public String description() {
            return "succeeds with one argument";
        }

        @Override
        public boolean execute(String[] cmdArgs) {
            // The outcome depends only on the argument count, so "echo x" succeeds and "echo"
            // returns false.
            return cmdArgs.length == 1;
        }
    }

    /**
     * Proxies the Calc bean, as an aspect would, and counts the calls made through the proxy.
     */
    @Configuration
    public static class Config {

        final AtomicInteger proxied = new AtomicInteger();

        /**
         * calc() returns this very object, so tests read sum on the target directly while the
         * context holds a proxy of it.
         */
        final Calc target = new Calc();

        @Bean
        public Console console() {
            return new Console();
        }

        @Bean
        public Calc calc() {
            return target;
        }

        @Bean
        public Echo echo() {
            return new Echo();
        }

        @Bean
        public MethodInterceptor counter() {
            return new MethodInterceptor() {

                @Override
                public Object invoke(MethodInvocation invocation) throws Throwable {
                    proxied.incrementAndGet();
                    return invocation.proceed();
                }
            };
        }

        /**
         * The method is static so the post-processor can be created without first building Config,
         * as Spring advises for post-processor bean methods.
         */
        @Bean
        public static BeanNameAutoProxyCreator proxyCreator() {
            BeanNameAutoProxyCreator creator = new BeanNameAutoProxyCreator();
            // Only the bean named calc is proxied, with the interceptor looked up by its bean
            // name. Calc has no interfaces, so the proxy is a subclass of it.
            creator.setBeanNames("calc");
            creator.setInterceptorNames("counter");
            return creator;
        }
    }

    private AnnotationConfigApplicationContext context;

    private Console console;

    @Before
    public void setUp() {
        context = new AnnotationConfigApplicationContext(Config.class);
        console = context.getBean(Console.class);
    }

    @After
    public void tearDown() {
        context.close();
    }

    private void assertFails(String line) {
        try {
            console.execute(line);
            fail(line + " should fail");
        }
        catch (CommandException e) {
            // The message must name the first word, for example "Command [add]: ..." for "add one
            // 2".
            assertTrue(e.getMessage(), e.getMessage().contains(line.split(" ")[0]));
        }
    }

    @Test
    public void executesMethodAndBeanCommands() throws Exception {
        assertTrue(console.execute("add 2  40"));
        assertEquals(42L, context.getBean(Config.class).target.sum);
        // One interceptor call shows the command ran through the proxy and not on the raw target.
        assertEquals(1, context.getBean(Config.class).proxied.get());
        assertTrue(console.execute("echo x"));
        assertFalse(console.execute("echo"));
    }

    @Test
    public void badLinesFail() throws Exception {
        // The four lines cover an unknown name, too few arguments, too many arguments, and a word
        // that cannot become an int.
        assertFails("nothing 1");
        assertFails("add 1");
        assertFails("add 1 2 3");
        assertFails("add one 2");
        try {
            console.execute("boom");
            fail();
        }
        catch (CommandException e) {
            // The IllegalStateException that boom throws must come back as the cause.
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }

    @Test
    public void startRunsEachLineAndPrintsMistakes() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured here, and the real stream is restored in finally whatever start does.
        System.setOut(new PrintStream(printed, true));
        try {
            // "add 1 1" sets sum to 2, the blank line is skipped, "add x 1" fails conversion, and
            // "help" is unknown and prints the list. "add 3 4" then sets sum to 7, which proves
            // the loop kept going past both failures.
            console.start(new ByteArrayInputStream("add 1 1\n\nadd x 1\nhelp\nadd 3 4\n".getBytes()));
        }
        finally {
            System.setOut(out);
        }
        assertEquals(7L, context.getBean(Config.class).target.sum);
        String text = printed.toString();
        assertTrue(text, text.contains("Command [add]: "));
        assertTrue(text, text.contains("Unknown command [help]"));
        assertTrue(text, text.contains("adds two numbers"));
    }
}
