package icecube.daq.common.channels.services;

import icecube.daq.common.JBossHost;

import java.io.File;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does what JBoss would: deploys a SocketChannelLocators for each of the
 * first two locations of a locations file, connects a MessageWriter at the
 * first end to a MessageReader at the second, writes the other arguments
 * as messages and prints what the reader lists.
 * <p>
 * Arguments: the locations file, then the messages.
 */
public class MessageExample {

    public static void main(String[] args) throws Exception {
        Element config = DocumentBuilderFactory.newInstance()
            .newDocumentBuilder().parse(new File(args[0]))
            .getDocumentElement();
        NodeList locations = config.getElementsByTagName("location");
        ObjectName[] services = new ObjectName[2];
        Element[] ends = new Element[2];
        for (int index = 0; 2 != index; index++) {
            Element location = (Element) locations.item(index);
            Element address = (Element)
                location.getElementsByTagName("address").item(0);
            ends[index] = (Element) location.getElementsByTagName("end").item(0);
            services[index] = JBossHost.deploy(new SocketChannelLocators(),
                "example:service=Locators" + index, new Object[] {
                    "JndiName", "Locators" + index,
                    "Port", Integer.valueOf(address.getAttribute("port")),
                    "XmlConfig", config});
        }

        MessageWriter writer = new MessageWriter();
        MessageReader reader = new MessageReader();
        MessageClientsTest.configure(writer, "Locators0",
            ends[0].getAttribute("type"),
            Integer.parseInt(ends[0].getAttribute("id")),
            ends[1].getAttribute("type"),
            Integer.parseInt(ends[1].getAttribute("id")));
        MessageClientsTest.configure(reader, "Locators1",
            ends[1].getAttribute("type"),
            Integer.parseInt(ends[1].getAttribute("id")),
            ends[0].getAttribute("type"),
            Integer.parseInt(ends[0].getAttribute("id")));
        writer.connect();
        reader.connect();
        MessageClientsTest.awaitConnected(writer);
        MessageClientsTest.awaitConnected(reader);

        String expected = "";
        for (int index = 1; args.length != index; index++) {
            writer.writeMessage(args[index]);
            expected += args[index] + "\r";
        }
        long deadline = System.currentTimeMillis() + 10000;
        while (!expected.equals(reader.listMessages())
               && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        System.out.print(reader.listMessages().replace('\r', '\n'));

        writer.disconnect();
        reader.disconnect();
        JBossHost.undeploy(services[0]);
        JBossHost.undeploy(services[1]);
        // The host ends its JVM once the services are stopped.
        System.exit(0);
    }
}
