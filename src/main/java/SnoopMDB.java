/*
 * Logs every JMS message the bean receives to standard output: its class, destination, message ID
 * and, for text, object or map messages, its body. The container first calls
 * setMessageDrivenContext, which stores the context and builds a JNDI initial context, then calls
 * onMessage once per message. Any failure while reading a message is caught and printed, never
 * rethrown.
 */
import java.util.Enumeration;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 *
 * The Snoop MDB.
 *
 * This is a trivial wildcard client. It listens on a given destination and
 * prints the contents of whatever messages it receives.
 *
 */
public class SnoopMDB
        implements MessageDrivenBean, MessageListener
{
    private MessageDrivenContext context;
    private Context jndiContext;

    public void ejbCreate()
            throws CreateException
    {
    }

    public void ejbRemove()
    {
    }

    public void setMessageDrivenContext(MessageDrivenContext context)
    {
        this.context = context;

        try {
            // Obtain the default initial JNDI context.
            jndiContext = new InitialContext();
        }
        catch (NamingException e) {
            // The method cannot declare checked exceptions, so the naming failure is wrapped in
            // the unchecked EJBException.
            throw new EJBException(e);
        }
    }

    public void onMessage(Message message)
    {
        try
        {
            // Stays null for any other message type, such as a bytes or stream message, so no
            // Content line is printed for it.
            String contents = null;
            System.out.println("===== New Message =====");
            System.out.println("Type:        " + message.getClass().getName());

            // Snoop on the message we got.

            System.out.println("Destination: " + message.getJMSDestination());
            System.out.println("Message ID:  " + message.getJMSMessageID());

            // Print out the contents, if in a known format.

            if (message instanceof TextMessage)
                contents = ((TextMessage)message).getText();
            else if (message instanceof ObjectMessage)
                contents = String.valueOf(((ObjectMessage)message).getObject());
            else if (message instanceof MapMessage)
            {
                // The leading newline puts each entry on its own line below the label, e.g. a map
                // {a=1} prints "Content:" then "> a = 1".
                StringBuffer buf = new StringBuffer("\n");
                MapMessage mapMessage = (MapMessage) message;
                Enumeration keys = mapMessage.getMapNames();
                while (keys.hasMoreElements())
                {
                    String key = (String) keys.nextElement();
                    Object value = mapMessage.getObject(key);
                    buf.append("> " + key + " = " + value + '\n');
                }
                contents = buf.toString();
            }
            if (contents != null)
                System.out.println("Content:     " + contents);
        }
        catch (Throwable e) {
            // Catching Throwable means onMessage never throws, and only the exception's message is
            // printed, without its type.
            System.out.println("?! Failed:   " + e.getMessage());
        }
    }
}
