/*
 * Checks that messages sent to SnoopQueue while an embedded EJB container runs are printed to
 * standard output. The test captures System.out in memory before the container starts, sends six
 * messages of different kinds through the in-VM broker, polls the captured text, then asserts on
 * it; the finally block restores the real output and closes the container.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.regex.Pattern;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.Connection;
import javax.jms.MapMessage;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SnoopMDBTest
{
    @Test
    public void printsEachMessageItReceives() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Redirecting before the container starts means output from anything it deploys is
        // captured.
        System.setOut(new PrintStream(out, true));
        EJBContainer container = EJBContainer.createEJBContainer();
        try
        {
            Connection connection = new ActiveMQConnectionFactory("vm://localhost").createConnection();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = session.createProducer(session.createQueue("SnoopQueue"));
            producer.send(session.createTextMessage("hello"));
            producer.send(session.createObjectMessage(42));
            producer.send(session.createObjectMessage());
            MapMessage map = session.createMapMessage();
            map.setString("name", "snoop");
            map.setInt("count", 2);
            producer.send(map);
            producer.send(session.createBytesMessage());
            // The broker does not trust this class, so reading it fails.
            producer.send(session.createObjectMessage(new Date()));
            connection.close();

            // Six headers, four contents and one failure, in any order.
            String printed = "";
            // Stops early once all eleven markers appear; otherwise the assertions run on whatever
            // arrived after about ten seconds.
            for (int i = 0; i < 100 && count(printed, "Message ID:|Content:|\\?! Failed:") < 11; i++)
            {
                Thread.sleep(100);
                printed = out.toString();
            }
            for (String line : new String[] {"Content:     hello\n", "Content:     42\n", "Content:     null\n",
                    "> name = snoop\n", "> count = 2\n", "?! Failed:   Failed to build body"})
                assertTrue(line, printed.contains(line));
            assertEquals(6, count(printed, "===== New Message =====\n"));
            assertEquals(6, count(printed, "Destination: queue://SnoopQueue\n"));
            // Only four of the six messages print a Content line.
            assertEquals(4, count(printed, "Content:"));
        }
        finally
        {
            System.setOut(stdout);
            // Replays the captured text to the real console so it is still visible when an
            // assertion fails.
            stdout.print(out);
            container.close();
        }
    }

    private static int count(String text, String regex)
    {
        // Limit -1 keeps trailing empty pieces, so a match at the end still counts: "a,b," split
        // on "," gives three pieces, count 2.
        return text.split(regex, -1).length - 1;
    }
}
