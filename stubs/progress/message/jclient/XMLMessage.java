/*
 * Stand-in for the vendor JMS client library, which is not served: a text message whose text is
 * an XML document. Not the vendor's code.
 */
package progress.message.jclient;

public class XMLMessage extends BasicTextMessage {
}
