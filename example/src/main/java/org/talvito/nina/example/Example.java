package org.talvito.nina.example;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.talvito.nina.console.Console;
import org.talvito.nina.console.ConsoleBean;
import org.talvito.nina.console.ConsoleCommand;
import org.talvito.nina.event.AbstractEventListener;
import org.talvito.nina.event.EventContext;
import org.talvito.nina.event.EventNotifier;
import org.talvito.nina.stat.annotation.StatException;
import org.talvito.nina.stat.annotation.StatTime;

/**
 * Example: loads example.xml, runs the console over standard input and closes the context at its
 * end. Its "say" command posts an event that {@link Printer} prints.
 */
@ConsoleBean
public class Example {

    /**
     * Injected from the context built from example.xml.
     */
    @Autowired
    private EventNotifier eventNotifier;

    /**
     * Posts the text as an event.
     */
    @ConsoleCommand(name = "say", description = "posts <text> as an event")
    @StatTime
    @StatException
    public void say(String text) {
        // Returns once the event is queued. Printer runs on the notifier's pool, so its line may
        // appear after later output.
        eventNotifier.post(text);
    }

    /**
     * Prints each String event it gets.
     */
    public static class Printer extends AbstractEventListener<String> {

        @Override
        protected Class<?> getEventClass() {
            return String.class;
        }

        @Override
        public void onEvent(EventContext<String> context) {
            System.out.println("event: " + context.getEvent());
        }
    }

    public static void main(String[] args) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example.xml");
        try {
            System.out.println("Type a command, e.g. 'say hello'; end input (Ctrl-D) to quit.");
            // Blocks until standard input ends.
            context.getBean(Console.class).start(System.in);
        }
        finally {
            // Runs in finally so the beans' destroy methods also run when start throws.
            context.close();
        }
    }
}
